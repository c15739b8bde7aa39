package us.music.util;

import android.net.Uri;

import java.io.File;

/**
 * Builds the artwork keys that the request handlers of us.music.imageloader serve:
 * <ul>
 * <li>{@code albumart://<albumId>}: the album's art in the media store;</li>
 * <li>{@code embedded://<songId>?path=<file>}: the picture embedded in the audio file;</li>
 * <li>{@code folder://<songId>?path=<folder>}: an image file in the song's folder;</li>
 * <li>{@code artist://<artistId>?name=<artist>}: the art of one of the artist's albums.</li>
 * </ul>
 */
public final class ArtworkUtils {

    public static final String SCHEME_ALBUM = "albumart";
    public static final String SCHEME_EMBEDDED = "embedded";
    public static final String SCHEME_FOLDER = "folder";
    public static final String SCHEME_ARTIST = "artist";
    public static final String PARAM_PATH = "path";
    public static final String PARAM_NAME = "name";

    private ArtworkUtils() {
    }

    public static String getArtistArtwork(long artistId, String artist) {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME_ARTIST)
                .authority(String.valueOf(artistId));
        if (artist != null) {
            builder.appendQueryParameter(PARAM_NAME, artist);
        }
        return builder.build().toString();
    }

    /**
     * The key of a song's art: the embedded picture when high quality is asked for, else the
     * album's art from the media store, else (no album known) a picture in the song's folder.
     *
     * @param albumArtUri the media store's album art uri, ending in the album id
     */
    public static String getSongArtwork(boolean highQuality, long id, String artist, String album,
                                        String path, String albumArtUri) {
        long albumId = -1;
        if (albumArtUri != null) {
            try {
                albumId = Long.parseLong(Uri.parse(albumArtUri).getLastPathSegment());
            } catch (NumberFormatException | NullPointerException e) {
                albumId = -1;
            }
        }
        return getTrackArtwork(highQuality, String.valueOf(id), albumId, path);
    }

    /**
     * The key of a track's art: the embedded picture when asked for, else the album's art,
     * else (no album known) a picture in the track's folder; null with neither album nor path.
     *
     * @param trackKey names the track in an embedded or folder key (its id)
     */
    public static String getTrackArtwork(boolean embedded, String trackKey, long albumId,
                                         String path) {
        if (trackKey == null) {
            trackKey = "0";
        }
        if (embedded && path != null) {
            return new Uri.Builder().scheme(SCHEME_EMBEDDED).authority(trackKey)
                    .appendQueryParameter(PARAM_PATH, path).build().toString();
        }
        if (albumId >= 0) {
            return SCHEME_ALBUM + "://" + albumId;
        }
        if (path != null && new File(path).getParent() != null) {
            return new Uri.Builder().scheme(SCHEME_FOLDER).authority(trackKey)
                    .appendQueryParameter(PARAM_PATH, new File(path).getParent()).build().toString();
        }
        return null;
    }
}
