package com.zenrivo.stylemusicnokiax6.models;

import java.util.List;

/**
 * Search results: String section titles, each followed by its items (songs, albums, artists,
 * playlists), and the number of songs found.
 */
public final class SearchResults {

    public final List<Object> rows;
    public final int songCount;

    public SearchResults(List<Object> rows, int songCount) {
        this.rows = rows;
        this.songCount = songCount;
    }
}
