/*
 * Immutable record of one song as read from the media store. It holds the ids of the song, its
 * album and its artist, the display strings, the file path, the art uri, the length and the
 * position in its list. The constructor stores all eleven values unchanged, and the getters only
 * return them.
 */
package us.music.models;

/**
 * A song of the media store.
 */
public class Song {

    private final long id;
    private final String title;
    private final String artist;
    private final String album;
    private final int duration;
    private final long albumId;
    /**
     * This field is stored apart from duration, and nothing here keeps the two in step.
     */
    private final String durationText;
    private final long artistId;
    private final String path;
    private final String artUri;
    private final int position;

    /**
     * Argument order matters: several Strings, ints and longs sit side by side, so swapped
     * arguments of the same type still compile.
     */
    public Song(long id, String title, String artist, String album, int duration, long albumId,
                String durationText, long artistId, String path, String artUri, int position) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.albumId = albumId;
        this.durationText = durationText;
        this.artistId = artistId;
        this.path = path;
        this.artUri = artUri;
        this.position = position;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /** Duration in milliseconds. */
    public int getDuration() {
        return duration;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getDurationText() {
        return durationText;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getPath() {
        return path;
    }

    public String getArtUri() {
        return artUri;
    }

    /** Position of the song in the list it was read from. */
    public int getPosition() {
        return position;
    }
}
