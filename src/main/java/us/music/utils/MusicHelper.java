package us.music.utils;

import android.content.Context;
import android.provider.MediaStore;

import com.zenrivo.stylemusicnokiax6.R;

import java.util.List;

import us.music.models.Song;

/**
 * Times and song ids for the player screens.
 */
public final class MusicHelper {

    private MusicHelper() {
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(Context context, long seconds) {
        if (seconds >= 3600) {
            return context.getString(R.string.core_duration_long, seconds / 3600,
                    (seconds / 60) % 60, seconds % 60);
        }
        return context.getString(R.string.core_duration_short, seconds / 60, seconds % 60);
    }

    /**
     * The ids of those songs that the library still holds (not deleted nor left out), in list
     * order; null when none is left.
     */
    public static long[] getSongIds(Context context, List<Song> songs) {
        long[] ids = SongUtils.getIds(SongUtils.getSongs(context, SongUtils.getIds(songs)));
        return ids.length > 0 ? ids : null;
    }

    /**
     * The ids of all music of the library, by title.
     */
    public static long[] getAllSongIds(Context context) {
        return SongUtils.getIds(SongUtils.getSongs(context,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null));
    }

    /**
     * The ids of the songs in list order; null for no list.
     */
    public static long[] collectSongIds(List<Song> songs) {
        return songs != null ? SongUtils.getIds(songs) : null;
    }
}
