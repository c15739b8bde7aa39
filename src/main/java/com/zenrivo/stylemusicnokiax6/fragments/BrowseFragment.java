/*
 * Builds the library screen as a ViewPager with one RecyclerView per enabled tab whose name
 * matches a known kind, and fills all pages from a single loader that returns one list per tab in
 * tab order. The parallel arrays kinds and lists share that tab index with the loader's result, so
 * page i of the data goes to list i. A broadcast receiver restarts the loader on library or
 * playlist broadcasts and hands playback changes to the song adapter. Clicks route songs to the
 * host's play queue and other rows to album, artist, genre or playlist browsing.
 */
package com.zenrivo.stylemusicnokiax6.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.activities.BaseMusicServiceActivity;
import com.zenrivo.stylemusicnokiax6.activities.BrowseTrackActivity;
import com.zenrivo.stylemusicnokiax6.activities.PlayQueueActivity;
import com.zenrivo.stylemusicnokiax6.adapters.SongAdapter;
import com.zenrivo.stylemusicnokiax6.service.MusicService;
import com.zenrivo.stylemusicnokiax6.ui.RowAdapter;
import com.zenrivo.stylemusicnokiax6.ui.SongMenu;

import java.util.ArrayList;
import java.util.List;

import us.music.listeners.SongClickListener;
import us.music.loaders.BaseAsyncLoader;
import us.music.model.TabItem;
import us.music.models.Album;
import us.music.models.Artist;
import us.music.models.Playlist;
import us.music.models.Song;
import us.music.util.AppPreferences;
import us.music.utils.AppPrefs;
import us.music.utils.SearchUtils;
import us.music.utils.SongUtils;

/**
 * The library: a tab for each tab enabled in the "choose_tab" setting (songs, albums, artists,
 * genres, playlists), each a list from the media store. It loads again when the library or the
 * settings that filter it change.
 */
public final class BrowseFragment extends MusicServiceFragment implements ColorableFragment,
        LoaderManager.LoaderCallbacks<Object>, RowAdapter.OnRowClickListener, SongClickListener {

    /**
     * Kind codes are indexes into KINDS and are what kinds[] and the loader compare against.
     */
    private static final int SONGS = 0;
    private static final int ALBUMS = 1;
    private static final int ARTISTS = 2;
    private static final int GENRES = 3;
    private static final int PLAYLISTS = 4;
    /** The tab names of the "choose_tab" setting, at their kind's index. */
    private static final String[] KINDS = {"songs", "albums", "artists", "genres", "playlists"};
    /** Songs shorter than this are left out with "hide_short_tracks" on. */
    private static final int SHORT_TRACK_MS = 30000;
    /** Artists with fewer songs are left out with "hide_small_artist" on. */
    private static final int SMALL_ARTIST_SONGS = 2;

    /**
     * Only tabs whose name is in KINDS, in settings order; tab i, kinds[i], lists[i] and the
     * loader's page i all refer to the same tab.
     */
    private final List<TabItem> tabs = new ArrayList<>();
    private int[] kinds;
    private RecyclerView[] lists;
    private PagerTabStrip tabStrip;
    /**
     * Shared by the songs tab; null until the first load after each view is built.
     */
    private SongAdapter songAdapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guard so a broadcast delivered after the fragment leaves its activity does not touch
            // its loader or views.
            if (!isAdded()) {
                return;
            }
            String action = intent.getAction();
            // Track and play-state changes only pass the service to the song adapter's
            // refreshPlayback; every other registered action reloads all tabs.
            if (MusicService.META_CHANGED.equals(action) || MusicService.PLAYSTATE_CHANGED.equals(action)) {
                if (songAdapter != null) {
                    songAdapter.refreshPlayback(context, getPlaybackService());
                }
            } else {
                // Restarting discards any load in flight and runs LibraryLoader again, which
                // re-reads the filter settings.
                getLoaderManager().restartLoader(0, null, BrowseFragment.this);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        initViews();
        return rootView;
    }

    @Override
    protected void initViews() {
        activity = (AppCompatActivity) getActivity();
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.app_name);
        }
        // Clearing here matters because initViews runs for each new view: stale tabs would shift
        // indexes and an old songAdapter belongs to the previous RecyclerView.
        tabs.clear();
        songAdapter = null;
        for (TabItem tab : AppPreferences.getInstance(activity).getTabs(true)) {
            // Tabs with names outside KINDS get no page.
            if (kindOf(tab) >= 0) {
                tabs.add(tab);
            }
        }
        kinds = new int[tabs.size()];
        lists = new RecyclerView[tabs.size()];
        for (int i = 0; i < lists.length; i++) {
            kinds[i] = kindOf(tabs.get(i));
            lists[i] = new RecyclerView(activity);
            lists[i].setLayoutManager(new LinearLayoutManager(activity));
        }
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.browse_pager);
        tabStrip = (PagerTabStrip) rootView.findViewById(R.id.browse_tabs);
        // Keeping as many offscreen pages as there are tabs leaves every list attached after being
        // shown; the value stays at least 1, the smallest limit ViewPager accepts.
        pager.setOffscreenPageLimit(Math.max(1, lists.length));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return lists.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object is the RecyclerView itself, so identity is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages reuse the prebuilt RecyclerViews, so their adapters survive a destroy and
                // re-instantiate.
                container.addView(lists[position]);
                return lists[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getName();
            }
        });
        // applyTheme and applyAccent need tabStrip, so they run only after it is found.
        applyTheme();
        applyAccent(AppPrefs.getInstance(activity).getAccentColor());
        IntentFilter filter = new IntentFilter("refresh_track");
        filter.addAction("refresh_artist");
        filter.addAction("refresh_genre");
        filter.addAction("Main1.UPDATE_PLAYLIST_INTENT");
        filter.addAction("MusicService.REFRESH");
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        // Registered on the activity here and unregistered in onDestroyView, once per view.
        activity.registerReceiver(receiver, filter);
        // If loader 0 already exists, initLoader reuses it and delivers its last result; otherwise
        // onCreateLoader builds one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        activity.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Matches case-insensitively, so "Songs" maps to SONGS (0); an unknown name gives -1.
     */
    private static int kindOf(TabItem tab) {
        for (int kind = 0; kind < KINDS.length; kind++) {
            if (KINDS[kind].equalsIgnoreCase(tab.getName())) {
                return kind;
            }
        }
        return -1;
    }

    @Override
    public void applyTheme() {
        tabStrip.setBackgroundColor(AppPrefs.getInstance(activity).getThemeColor());
    }

    @Override
    public void applyAccent(int color) {
        tabStrip.setTabIndicatorColor(color);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // The loader gets the same kinds array, so its pages line up with lists.
        return new LibraryLoader(activity, kinds);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // One list per tab, in the same order as kinds.
        List<List<?>> pages = (List<List<?>>) data;
        for (int i = 0; i < lists.length; i++) {
            if (kinds[i] == SONGS) {
                List<Song> songs = (List<Song>) pages.get(i);
                // The song adapter is built once per view and afterwards only given the new songs.
                if (songAdapter == null) {
                    songAdapter = new SongAdapter(activity, songs, getPlaybackService(), this);
                    lists[i].setAdapter(songAdapter);
                } else {
                    songAdapter.updateSongs(songs);
                    songAdapter.notifyDataSetChanged();
                }
            } else {
                // Other tabs get one RowAdapter each, then only new rows on later loads.
                if (lists[i].getAdapter() == null) {
                    lists[i].setAdapter(new RowAdapter(this));
                }
                ((RowAdapter) lists[i].getAdapter()).setRows(pages.get(i));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /** A song plays the song list from there. */
    @Override
    public void onItemClick(int position) {
        ((PlayQueueActivity) activity).playSongsFrom(position, songAdapter.getSongs(),
                songAdapter.getItemId(position));
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    @Override
    public void onItemMenu(View view, Song song, int position) {
        SongMenu.show((BaseMusicServiceActivity) activity, view, song);
    }

    /** An album or genre or playlist opens its songs, an artist its albums. */
    @Override
    public void onRowClick(Object row, int position) {
        PlayQueueActivity host = (PlayQueueActivity) activity;
        // Albums and artists go through the host activity; genres and playlists start
        // BrowseTrackActivity with their id and name as extras. Rows of other types are ignored.
        if (row instanceof Album) {
            Album album = (Album) row;
            host.browseTracks(album.getId(), album.getName(), album.getArtist());
        } else if (row instanceof Artist) {
            host.browseAlbums(((Artist) row).getId(), ((Artist) row).getName());
        } else if (row instanceof RowAdapter.Genre) {
            RowAdapter.Genre genre = (RowAdapter.Genre) row;
            startActivity(new Intent(activity, BrowseTrackActivity.class)
                    .putExtra("genre_id", genre.id).putExtra("genre", genre.name));
        } else if (row instanceof Playlist) {
            Playlist playlist = (Playlist) row;
            startActivity(new Intent(activity, BrowseTrackActivity.class)
                    .putExtra("playlist_id", playlist.getId()).putExtra("playlist", playlist.getName()));
        }
    }

    /** Loads the list of each tab, in tab order, leaving out what the settings hide. */
    static final class LibraryLoader extends BaseAsyncLoader {

        /**
         * The fragment's kinds array; the result holds one page per entry in this order.
         */
        private final int[] kinds;

        LibraryLoader(Context context, int[] kinds) {
            super(context);
            this.kinds = kinds;
        }

        @Override
        public Object loadInBackground() {
            Context context = getAppContext();
            // Filter settings are read on every load, so a restart picks up changed settings.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean hideUnknown = prefs.getBoolean("hide_unknown_artist", false);
            boolean hideShort = prefs.getBoolean("hide_short_tracks", false);
            boolean hideSmall = prefs.getBoolean("hide_small_artist", false);
            List<List<?>> pages = new ArrayList<>();
            for (int kind : kinds) {
                List<Object> rows = new ArrayList<>();
                if (kind == SONGS) {
                    for (Song song : SongUtils.getSongs(context, null, null, null)) {
                        // A song is kept unless a hide setting matches it: with hide_short_tracks
                        // on, a 29000 ms track is dropped and a 30000 ms one kept.
                        if (!(hideShort && song.getDuration() < SHORT_TRACK_MS)
                                && !(hideUnknown && isUnknown(song.getArtist()))) {
                            rows.add(song);
                        }
                    }
                } else if (kind == ALBUMS) {
                    // An empty search matches every name.
                    for (Album album : SearchUtils.searchAlbums(context, "")) {
                        if (!(hideUnknown && isUnknown(album.getArtist()))) {
                            rows.add(album);
                        }
                    }
                } else if (kind == ARTISTS) {
                    for (Artist artist : SearchUtils.searchArtists(context, "")) {
                        // With hide_small_artist on, an artist with 1 song is dropped and one with
                        // 2 kept.
                        if (!(hideUnknown && isUnknown(artist.getName()))
                                && !(hideSmall && artist.getSongCount() < SMALL_ARTIST_SONGS)) {
                            rows.add(artist);
                        }
                    }
                } else if (kind == GENRES) {
                    // show_empty_genre decides whether genres without member songs still get a
                    // row.
                    addGenres(context, prefs.getBoolean("show_empty_genre", false), rows);
                } else {
                    // Any other kind is the playlist tab, since kinds only holds values found in
                    // KINDS.
                    rows.addAll(SearchUtils.searchPlaylists(context, ""));
                }
                // One page is added per kind even when empty, keeping page indexes aligned with
                // tabs.
                pages.add(rows);
            }
            return pages;
        }

        private static boolean isUnknown(String artist) {
            // A null artist or the media store's unknown marker counts as unknown.
            return artist == null || MediaStore.UNKNOWN_STRING.equals(artist);
        }

        private static void addGenres(Context context, boolean showEmpty, List<Object> rows) {
            ContentResolver resolver = context.getContentResolver();
            // Genres come sorted by name, with the id in column 0 and the name in column 1.
            Cursor genres = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, MediaStore.Audio.Genres.NAME);
            // A null cursor from the resolver yields no genres.
            while (genres != null && genres.moveToNext()) {
                // Each genre costs one more query, only to count its members.
                Cursor members = resolver.query(MediaStore.Audio.Genres.Members.getContentUri("external",
                        genres.getLong(0)), new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
                int count = members != null ? members.getCount() : 0;
                if (members != null) {
                    // Member cursors are closed right after counting so one per genre does not
                    // stay open.
                    members.close();
                }
                if (showEmpty || count > 0) {
                    rows.add(new RowAdapter.Genre(genres.getLong(0), genres.getString(1), count));
                }
            }
            if (genres != null) {
                genres.close();
            }
        }
    }
}
