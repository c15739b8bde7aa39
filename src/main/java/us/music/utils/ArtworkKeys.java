package us.music.utils;

import us.music.util.ArtworkUtils;

/**
 * Artwork keys of the playing track and its artist (see ArtworkUtils for the forms).
 */
public final class ArtworkKeys {

    private ArtworkKeys() {
    }

    public static String forArtist(long artistId, String artist) {
        return ArtworkUtils.getArtistArtwork(artistId, artist);
    }

    /**
     * @param preferEmbedded whether the picture embedded in the file comes first
     * @param sourceKey      names the playing track (its id as text)
     */
    public static String forTrack(boolean preferEmbedded, long albumId, String artist,
                                  String album, String path, String sourceKey) {
        return ArtworkUtils.getTrackArtwork(preferEmbedded, sourceKey, albumId, path);
    }
}
