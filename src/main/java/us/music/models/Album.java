/*
 * Immutable record of one album: its id, name, artist name and song count, set once by the
 * constructor and only returned by the getters.
 */
package us.music.models;

/**
 * An album of the media store.
 */
public class Album {

    private final long id;
    private final String name;
    private final String artist;
    private final int songCount;

    /**
     * Values are stored as given, with no null or range checks.
     */
    public Album(long id, String name, String artist, int songCount) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public int getSongCount() {
        return songCount;
    }
}
