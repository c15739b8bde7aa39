/*
 * Immutable record of one artist: its id, name, album count and song count, set once by the
 * constructor and only returned by the getters.
 */
package us.music.models;

/**
 * An artist of the media store.
 */
public class Artist {

    private final long id;
    private final String name;
    private final int albumCount;
    private final int songCount;

    /**
     * Each argument is stored as given, and the counts are not checked against each other.
     */
    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public int getSongCount() {
        return songCount;
    }
}
