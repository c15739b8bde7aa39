package us.music.loaders;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import us.music.models.Song;
import us.music.utils.SongUtils;

/**
 * The songs last added to the library, newest first: the five newest music files, or as many as
 * the limit given.
 */
public class RecentlyAddedLoader extends BaseAsyncLoader {

    private final int limit;

    public RecentlyAddedLoader(Context context) {
        this(context, 5);
    }

    public RecentlyAddedLoader(Context context, int limit) {
        super(context);
        this.limit = limit;
    }

    @Override
    public List<Song> loadInBackground() {
        List<Song> songs = SongUtils.getSongs(getAppContext(),
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
        return songs.size() > limit ? new ArrayList<>(songs.subList(0, limit)) : songs;
    }
}
