/*
 * Loads the most played songs. It gets up to limit song ids from HistoryDatabase and turns them
 * into songs through SongUtils. When no sort order is saved, the songs are fetched by their ids
 * directly. Otherwise a media store query selects those ids and orders them by the saved order.
 */
package us.music.loaders;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.zenrivo.stylemusicnokiax6.database.HistoryDatabase;

import java.util.List;

import us.music.models.Song;
import us.music.utils.SongUtils;

/**
 * The most played songs, at most limit of them: by play count, or in the order saved under
 * "song_sort_order" when one is set.
 */
public class MostPlayedLoader extends BaseAsyncLoader {

    private final int limit;

    public MostPlayedLoader(Context context, int limit) {
        super(context);
        this.limit = limit;
    }

    @Override
    public List<Song> loadInBackground() {
        long[] ids = HistoryDatabase.getInstance(getAppContext()).getMostPlayed(limit);
        String sortOrder = PreferenceManager.getDefaultSharedPreferences(getAppContext())
                .getString("song_sort_order", null);
        // With no ids the query would end in an empty "IN ()", so the empty case also takes the
        // plain id path.
        if (sortOrder == null || ids.length == 0) {
            return SongUtils.getSongs(getAppContext(), ids);
        }
        // For example, ids {7, 3} build "_id IN (?,?)" with args "7" and "3", and the rows then
        // come back in sortOrder, not by play count.
        StringBuilder where = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        where.append(')');
        return SongUtils.getSongs(getAppContext(), where.toString(), args, sortOrder);
    }
}
