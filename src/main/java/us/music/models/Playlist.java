/*
 * Immutable pair of a playlist id and name, set once by the constructor.
 */
package us.music.models;

/**
 * A playlist of the media store.
 */
public class Playlist {

    private final long id;
    private final String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
