package com.zenrivo.stylemusicnokiax6.models;

import com.zenrivo.stylemusicnokiax6.model.SearchItem;

import java.util.ArrayList;
import java.util.List;

import us.music.models.Song;

/**
 * The play queue's songs, in queue order, for the album-art pager and for the queue list. Each
 * gets its own list, since both views move and remove entries in theirs.
 */
public final class QueueData {

    public final List<Song> artSongs;
    public final List<Song> queueSongs;
    public final List<SearchItem> searchItems;

    public QueueData(List<Song> songs, List<SearchItem> searchItems) {
        this.artSongs = songs;
        this.queueSongs = new ArrayList<>(songs);
        this.searchItems = searchItems;
    }
}
