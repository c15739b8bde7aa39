package com.zenrivo.stylemusicnokiax6.model;

/**
 * A row of a queue search: the artwork key to load (an ArtworkUtils key) and the title shown.
 */
public final class SearchItem {

    public final String artwork;
    public final String title;

    public SearchItem(String artwork, String title) {
        this.artwork = artwork;
        this.title = title;
    }
}
