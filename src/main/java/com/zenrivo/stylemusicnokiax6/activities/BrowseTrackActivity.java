/*
 * Shows a song list chosen by the launching intent's extras. onCreateLoader reads playlist_id
 * first and hands the negative history ids to their own loaders; otherwise TracksLoader reads
 * album, genre or playlist members from the media store. The first onLoadFinished builds the
 * SongAdapter on the list kept from setupListScreen, and later deliveries swap the songs into that
 * adapter. Taps play whatever songs the adapter currently holds.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.adapters.SongAdapter;
import com.zenrivo.stylemusicnokiax6.ui.SongMenu;
import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;

import java.util.List;

import us.music.listeners.SongClickListener;
import us.music.loaders.BaseAsyncLoader;
import us.music.loaders.MostPlayedLoader;
import us.music.loaders.RecentlyAddedLoader;
import us.music.loaders.RecentlyPlayedLoader;
import us.music.models.Song;
import us.music.utils.SongUtils;

/**
 * The songs of an album ("album_id"), a genre ("genre_id") or a playlist ("playlist_id"): -2 the
 * recently added songs, -3 the most played, -4 the recently played, else a playlist of the media
 * store. A tap plays the list from that song.
 */
public class BrowseTrackActivity extends BaseMusicServiceActivity implements
        LoaderManager.LoaderCallbacks<Object>, SongClickListener {

    /** Songs that the most and recently played lists show at most. */
    private static final int HISTORY_LIMIT = 100;

    /**
     * Kept from onCreate because the adapter is only attached once the first load arrives.
     */
    private RecyclerView list;
    private SongAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = setupListScreen(getListTitle());
        initPlaybackHelper();
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * The key follows whichever id extra is present, album before genre before playlist.
     * Subclasses override this to title the screen differently.
     */
    protected String getListTitle() {
        String key = getIntent().hasExtra("album_id") ? "album"
                : getIntent().hasExtra("genre_id") ? "genre" : "playlist";
        return getIntent().getStringExtra(key);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // When absent, playlist_id is 0 and album_id and genre_id are -1, so only the extra the
        // caller set takes effect.
        long playlistId = getIntent().getLongExtra("playlist_id", 0);
        if (playlistId == -2) {
            return new RecentlyAddedLoader(this, HISTORY_LIMIT);
        } else if (playlistId == -3) {
            return new MostPlayedLoader(this, HISTORY_LIMIT);
        } else if (playlistId == -4) {
            return new RecentlyPlayedLoader(this, HISTORY_LIMIT);
        }
        return new TracksLoader(this, getIntent().getLongExtra("album_id", -1),
                getIntent().getLongExtra("genre_id", -1), playlistId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        List<Song> songs = (List<Song>) data;
        // The adapter needs the loaded songs and musicService, so it is made on the first
        // delivery; later deliveries reuse it and only refresh its data.
        if (adapter == null) {
            adapter = new SongAdapter(this, songs, musicService, this);
            list.setAdapter(adapter);
        } else {
            adapter.updateSongs(songs);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public void onItemClick(int position) {
        // The ids come from the adapter's current songs, so the tapped position lines up with the
        // list as shown.
        MusicUtils.playAll(musicService, SongUtils.getIds(adapter.getSongs()), 0, position);
    }

    @Override
    public void onItemMenu(View view, Song song, int position) {
        SongMenu.show(this, view, song);
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    /** The songs of an album by track number, or of a genre or playlist in its order. */
    static final class TracksLoader extends BaseAsyncLoader {

        private final long albumId;
        private final long genreId;
        private final long playlistId;

        TracksLoader(Context context, long albumId, long genreId, long playlistId) {
            super(context);
            this.albumId = albumId;
            this.genreId = genreId;
            this.playlistId = playlistId;
        }

        @Override
        public Object loadInBackground() {
            // An album id wins over genre and playlist ids, and album songs come sorted by the
            // TRACK column.
            if (albumId >= 0) {
                return SongUtils.getSongs(getAppContext(), MediaStore.Audio.Media.ALBUM_ID + " = ?",
                        new String[]{String.valueOf(albumId)}, MediaStore.Audio.Media.TRACK);
            }
            // With no album, a genre id of 0 or more picks the genre's members, else the
            // playlist's. For example, genre_id 5 queries the members of genre 5.
            Uri members = genreId >= 0
                    ? MediaStore.Audio.Genres.Members.getContentUri("external", genreId)
                    : MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            // Genre members come back unsorted and playlist members by PLAY_ORDER. Both member
            // tables name the song id column audio_id, so one projection serves both.
            Cursor cursor = getAppContext().getContentResolver().query(members,
                    new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
                    genreId >= 0 ? null : MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            // A null cursor yields an empty array, and the loop tests ids.length first, so the
            // cursor is never dereferenced in that case.
            long[] ids = new long[cursor != null ? cursor.getCount() : 0];
            for (int i = 0; i < ids.length && cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            return SongUtils.getSongs(getAppContext(), ids);
        }
    }
}
