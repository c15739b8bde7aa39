/*
 * Loads the recently played songs: it asks HistoryDatabase for up to limit song ids and turns them
 * into Song objects through SongUtils on the loader's background thread.
 */
package us.music.loaders;

import android.content.Context;

import com.zenrivo.stylemusicnokiax6.database.HistoryDatabase;

import java.util.List;

import us.music.models.Song;
import us.music.utils.SongUtils;

/**
 * The last played songs, newest first, at most limit of them.
 */
public class RecentlyPlayedLoader extends BaseAsyncLoader {

    private final int limit;

    public RecentlyPlayedLoader(Context context, int limit) {
        super(context);
        this.limit = limit;
    }

    @Override
    public List<Song> loadInBackground() {
        return SongUtils.getSongs(getAppContext(),
                HistoryDatabase.getInstance(getAppContext()).getRecentlyPlayed(limit));
    }
}
