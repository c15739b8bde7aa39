/*
 * Shows a personalized home screen with three short song lists: most played, recently added and
 * recently played. Each list comes from its own support loader (ids 8, 9 and 10), and each
 * finished load either fills that list's RecyclerView and shows its header, or hides the header
 * when the result is null or empty. initViews runs once per view to start the loaders, set up the
 * lists and register a broadcast receiver. The receiver reloads or repaints the most-played list
 * on player and library events, and onDestroyView unregisters it and destroys all three loaders.
 * Song taps and the per-song popup menu route playback and library actions to the hosting
 * PlayQueueActivity or the playback service.
 */
package com.zenrivo.stylemusicnokiax6.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.activities.BrowseTrackActivity;
import com.zenrivo.stylemusicnokiax6.activities.PlayQueueActivity;
import com.zenrivo.stylemusicnokiax6.adapters.RecentSongAdapter;
import com.zenrivo.stylemusicnokiax6.adapters.SongAdapter;
import com.zenrivo.stylemusicnokiax6.utils.ActivityUtils;
import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;
import com.zenrivo.stylemusicnokiax6.utils.PlaylistUtils;

import us.music.listeners.AdapterPauseListener;
import us.music.listeners.SongClickListener;
import us.music.loaders.MostPlayedLoader;
import us.music.loaders.RecentlyAddedLoader;
import us.music.loaders.RecentlyPlayedLoader;
import us.music.models.Song;
import us.music.utils.MenuHelper;
import us.music.utils.Preferences;
import us.music.utils.SongUtils;
import us.music.utils.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public final class PersonalizedFragment extends MusicServiceFragment implements
        LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterPauseListener, SongClickListener {

    /**
     * Created along with the fragment and registered with the activity in initViews; onDestroyView
     * must unregister this same instance.
     */
    private PlayerReceiver receiver = new PlayerReceiver();
    /**
     * Adapter for the most-played list only. It is created lazily on the first non-empty load of
     * loader 8, so it stays null until then; every method that touches it checks for null first.
     */
    private SongAdapter adapter;

    /**
     * Callback for loader 8, the most-played songs. A non-empty result creates the adapter or
     * swaps its songs, shows the header and the see-all button, and attaches the list. A null or
     * empty result clears any existing adapter and hides the header and button.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        final List<Song> songs = (List<Song>) data;
        if (songs != null && !songs.isEmpty()) {
            if (adapter == null) {
                // The fragment itself is the click listener, so taps in this list reach
                // onItemClick and onItemMenu below.
                adapter = new SongAdapter(activity, songs,
                        getPlaybackService(), this);
            } else {
                adapter.updateSongs(songs);
            }
            // getView() can be null when a load finishes after the view is gone. The visibility
            // check skips redundant setVisibility calls when the header is already shown.
            if (getView() != null
                    && getView().findViewById(R.id.txt_most_played)
                    .getVisibility() != View.VISIBLE) {
                getView().findViewById(R.id.txt_most_played).setVisibility(
                        View.VISIBLE);
                getView().findViewById(R.id.img_btn_most_played)
                        .setVisibility(View.VISIBLE);
            }
            // Attaches the adapter only once. Later loads reuse it through updateSongs, so the
            // RecyclerView keeps the same adapter instance.
            if (mostPlayedRecycler.getAdapter() == null) {
                mostPlayedRecycler.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            // A new layout manager is set on every non-empty load, even though setupRecyclerView
            // in initViews already configured this list.
            mostPlayedRecycler.setLayoutManager(new LinearLayoutManager(
                    activity));
            if (mostPlayedRecycler.getVisibility() != View.VISIBLE) {
                mostPlayedRecycler.setVisibility(View.VISIBLE);
            }
        } else {
            // On an empty result the adapter is kept but emptied, so a later non-empty load goes
            // through the updateSongs branch.
            if (adapter != null) {
                adapter.clear();
            }
            if (getView() != null) {
                getView().findViewById(R.id.txt_most_played).setVisibility(
                        View.GONE);
                getView().findViewById(R.id.img_btn_most_played)
                        .setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates the layout and caches the three RecyclerViews in fields, because the loader
        // callbacks and the receiver use them long after this method returns.
        rootView = inflater.inflate(R.layout.fragment_personalized, container,
                false);
        mostPlayedRecycler = (RecyclerView) rootView
                .findViewById(R.id.recyclerview_most_played);
        recentRecycler = (RecyclerView) rootView
                .findViewById(R.id.recyclerview_recent);
        recentlyAddedRecycler = (RecyclerView) rootView
                .findViewById(R.id.recyclerview_recently_added);
        View btnMostPlayed = rootView
                .findViewById(R.id.img_btn_most_played);
        btnMostPlayed.setOnClickListener(this);
        View btnRecentlyAdded = rootView
                .findViewById(R.id.img_btn_recently_added);
        btnRecentlyAdded.setOnClickListener(this);
        View btnRecentlyPlayed = rootView
                .findViewById(R.id.img_btn_recently_played);
        btnRecentlyPlayed.setOnClickListener(this);
        // Tints the three see-all buttons and the three section titles with the theme accent
        // colour. The views must be passed in this count because tintViews reads exactly six
        // entries.
        tintViews(
                ThemeColors.getInstance().getAccentColor(),
                btnMostPlayed,
                btnRecentlyAdded,
                btnRecentlyPlayed,
                rootView.findViewById(R.id.txt_most_played),
                rootView.findViewById(R.id.txt_recently_added),
                rootView.findViewById(R.id.txt_recently_played));
        refreshButtonColors();
        // When the fragment is not yet attached, initViews is deferred to onActivityCreated, which
        // runs it only while the activity field is still null.
        if (getActivity() != null) {
            initViews();
        }
        return rootView;
    }

    /**
     * Reapplies the accent colour to the same six views. It does nothing once rootView is null, so
     * it can be called from outside at any time.
     */
    public final void refreshButtonColors() {
        if (rootView != null) {
            tintViews(
                    ThemeColors.getInstance().getAccentColor(),
                    rootView.findViewById(R.id.img_btn_most_played),
                    rootView.findViewById(R.id.img_btn_recently_added),
                    rootView.findViewById(R.id.img_btn_recently_played),
                    rootView.findViewById(R.id.txt_most_played),
                    rootView.findViewById(R.id.txt_recently_added),
                    rootView.findViewById(R.id.txt_recently_played));
        }
    }

    /**
     * Colours each view by type: AppCompatButton instances get a background tint list, and other
     * TextViews get the text colour. The loop reads indices 0 to 5 no matter how many views are
     * passed, so fewer than six arguments throws ArrayIndexOutOfBoundsException.
     */
    private static void tintViews(final int color, final View... views) {
        for (int i = 0; i < 6; i++) {
            // AppCompatButton extends TextView, so it must be tested first, or buttons would get a
            // text colour instead of a background tint.
            if (views[i] instanceof AppCompatButton) {
                ((AppCompatButton) views[i]).setSupportBackgroundTintList(ColorStateList
                        .valueOf(color));
            } else if (views[i] instanceof TextView) {
                ((TextView) views[i]).setTextColor(color);
            }
        }
    }

    /**
     * Wires the screen to live data. It sets the toolbar title, starts the three loaders,
     * configures the lists and registers the receiver. Its callers keep it to one run per view,
     * which matters because a second run would register the receiver twice.
     */
    @Override
    protected final void initViews() {
        // Stores the host in the inherited activity field. Every later call, including the loader
        // callbacks, the menu handlers and onDestroyView, reads it from here.
        activity = (AppCompatActivity) getActivity();
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.menu_personalized);
        }
        this.setHasOptionsMenu(true);
        mostPlayedRecycler.setNestedScrollingEnabled(false);

        // initLoader reuses an existing loader with the same id and only attaches this callback,
        // so it delivers cached results instead of reloading. restartLoader, used by
        // reloadMostPlayed and setSortOrder, is what forces a fresh query.
        activity.getSupportLoaderManager().initLoader(8, null,
                this);
        // Loader 9 feeds the recently-added list through an anonymous callback, so this fragment's
        // own callbacks stay reserved for loader 8.
        activity.getSupportLoaderManager().initLoader(9,
                null, new LoaderManager.LoaderCallbacks() {


                    @Override
                    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
                        return new RecentlyAddedLoader(activity);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public final void onLoadFinished(Loader loader, Object data) {

                        // Same pattern as the most-played callback, except the adapter lives only
                        // inside the RecyclerView. It is created on the first non-empty load and
                        // later found again through getAdapter().
                        List<Song> songs = (List<Song>) data;
                        if (songs != null && !songs.isEmpty()) {
                            if (getView() != null) {
                                getView().findViewById(R.id.txt_recently_added).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.img_btn_recently_added).setVisibility(View.VISIBLE);
                            }
                            if (recentlyAddedRecycler.getAdapter() == null) {
                                // The click listener reads the adapter back from the RecyclerView
                                // at click time, so it always sees the songs from the latest
                                // updateSongs call.
                                SongAdapter recentlyAddedAdapter = new SongAdapter(activity,
                                        songs, getPlaybackService(),
                                        new SongClickListener() {

                                            @Override
                                            public final void onItemMenu(View v,
                                                                         final Song song, final int pos) {
                                                showSongMenu(v, song, pos, (SongAdapter) recentlyAddedRecycler.getAdapter());
                                            }

                                            // Plays the whole recently-added list starting at the
                                            // tapped row. It passes the row's item id along with
                                            // its position.
                                            @Override
                                            public final void onItemClick(
                                                    final int position) {
                                                ((PlayQueueActivity) activity)
                                                        .playSongsFrom(
                                                                position,
                                                                ((SongAdapter) recentlyAddedRecycler
                                                                        .getAdapter()).getSongs(),
                                                                recentlyAddedRecycler.getAdapter().getItemId(position));
                                            }

                                            // Returning false leaves long presses unhandled.
                                            @Override
                                            public final boolean onItemLongClick(
                                                    final int pos) {
                                                return false;
                                            }
                                        });
                                recentlyAddedRecycler.setAdapter(recentlyAddedAdapter);
                                recentlyAddedAdapter.notifyDataSetChanged();
                            } else {
                                ((SongAdapter) recentlyAddedRecycler.getAdapter())
                                        .updateSongs(songs);
                                recentlyAddedRecycler.getAdapter()
                                        .notifyDataSetChanged();
                            }
                        } else {
                            if (getView() != null) {
                                getView().findViewById(R.id.txt_recently_added).setVisibility(View.GONE);
                                getView().findViewById(R.id.img_btn_recently_added).setVisibility(View.GONE);
                            }
                            // The list is emptied but the adapter stays attached, so a later
                            // non-empty result takes the update branch.
                            if (recentlyAddedRecycler.getAdapter() != null) {
                                ((SongAdapter) recentlyAddedRecycler.getAdapter()).clear();
                            }
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader loader) {

                    }

                });

        // Loader 10 feeds the recently-played list and is built with a limit argument of 3. Its
        // callback mirrors the one for loader 9 but uses recentRecycler.
        activity.getSupportLoaderManager().initLoader(10,
                null, new LoaderManager.LoaderCallbacks() {


                    @Override
                    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
                        return new RecentlyPlayedLoader(activity, 3);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public final void onLoadFinished(Loader loader, Object data) {

                        List<Song> songs = (List<Song>) data;
                        if (songs != null && !songs.isEmpty()) {
                            if (getView() != null) {
                                getView().findViewById(R.id.txt_recently_played).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.img_btn_recently_played).setVisibility(View.VISIBLE);
                            }
                            // The adapter is created once and read back from the RecyclerView on
                            // later loads and clicks.
                            if (recentRecycler.getAdapter() == null) {
                                SongAdapter recentAdapter = new SongAdapter(activity, songs,
                                        getPlaybackService(),
                                        new SongClickListener() {

                                            @Override
                                            public final void onItemMenu(View v,
                                                                         final Song song, final int pos) {
                                                showSongMenu(v, song, pos, (SongAdapter) recentRecycler.getAdapter());
                                            }

                                            // A tap queues every song in the recently-played list
                                            // and starts from the tapped position.
                                            @Override
                                            public final void onItemClick(
                                                    final int position) {
                                                ((PlayQueueActivity) activity)
                                                        .playSongsFrom(
                                                                position,
                                                                ((SongAdapter) recentRecycler
                                                                        .getAdapter()).getSongs(),
                                                                recentRecycler.getAdapter().getItemId(position));
                                            }

                                            @Override
                                            public final boolean onItemLongClick(
                                                    final int pos) {
                                                return false;
                                            }
                                        });
                                recentRecycler.setAdapter(recentAdapter);
                                recentAdapter.notifyDataSetChanged();
                            } else {
                                ((SongAdapter) recentRecycler.getAdapter()).updateSongs(songs);
                                recentRecycler.getAdapter().notifyDataSetChanged();
                            }
                        } else {
                            if (getView() != null) {
                                getView().findViewById(R.id.txt_recently_played).setVisibility(View.GONE);
                                getView().findViewById(R.id.img_btn_recently_played).setVisibility(View.GONE);
                            }
                            // The empty-result branch clears whatever adapter is attached and
                            // keeps it for the next load.
                            if (recentRecycler.getAdapter() != null) {
                                ((RecentSongAdapter) recentRecycler.getAdapter()).clear();
                            }
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader loader) {

                    }

                });
        // Both secondary lists use vertical layout managers. Nested scrolling is disabled, which
        // lets them scroll with the enclosing page.
        recentRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recentRecycler.setNestedScrollingEnabled(false);

        recentlyAddedRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recentlyAddedRecycler.setNestedScrollingEnabled(false);

        // setupRecyclerView also runs again from the receiver on a LIST_CHANGED broadcast that has
        // scroll=true.
        setupRecyclerView(mostPlayedRecycler, activity, this);
        // Registers a single receiver for five actions. PlayerReceiver.onReceive tells them apart
        // by string comparison, so these action names must match the ones tested there.
        IntentFilter filter = new IntentFilter(
                "player.refresh");
        filter.addAction("MusicService.REFRESH");
        filter.addAction("MusicService.META_CHANGED");
        filter.addAction("Main1.LIST_CHANGED");
        filter.addAction(".FOLDER_EXCLUDED");
        activity.registerReceiver(receiver, filter);

    }

    /**
     * Assigned in onCreateView and used by the loader 10 and loader 9 callbacks respectively.
     */
    protected RecyclerView recentRecycler;
    protected RecyclerView recentlyAddedRecycler;

    /**
     * Runs initViews only if onCreateView could not, which is when the activity field is still
     * null. This check keeps the receiver from being registered twice.
     */
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            initViews();
        }
    }

    /**
     * Menu requests from the most-played list use this fragment's own adapter, so blacklisting
     * removes the song from that list.
     */
    @Override
    public final void onItemMenu(View v, final Song song,
                                 final int pos) {
        showSongMenu(v, song, pos, adapter);
    }

    /**
     * Builds a popup of twelve song actions. The string resource ids double as menu item ids, so
     * the switch below matches on R.string values. The adapter parameter is the list the menu was
     * opened from, used only to drop a blacklisted song from it.
     */
    private void showSongMenu(final View v, final Song song,
                              final int pos, final SongAdapter adapter) {
        PopupMenu menu = new PopupMenu(activity, v);
        Menu m = menu.getMenu();
        m.add(0, R.string.play, 1, R.string.play);
        m.add(0, R.string.play_next, 1, R.string.play_next);
        m.add(0, R.string.add_to_queue, 1, R.string.add_to_queue);
        m.add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist);
        m.add(0, R.string.add_to_blacklist, 1, R.string.add_to_blacklist);
        m.add(0, R.string.share, 1, R.string.share);
        m.add(0, R.string.delete, 1, R.string.delete);
        m.add(0, R.string.details, 1, R.string.details);
        m.add(0, R.string.go_album, 1, R.string.go_album);
        m.add(0, R.string.go_artist, 1, R.string.go_artist);
        m.add(0, R.string.ringtone, 1, R.string.ringtone);
        m.add(0, R.string.action_search, 1, R.string.action_search);
        // The click listener is attached only when MenuHelper.show returns true.
        if (MenuHelper.show(activity, menu)) {
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        // Records the song in the blacklist preferences, then removes it from the
                        // adapter that opened the menu, so only that one list changes right away.
                        // The third argument compares two different literals and is therefore
                        // false.
                        case R.string.add_to_blacklist:
                            Preferences.getInstance(activity);
                            Preferences.addToBlacklist(song, activity, "free".equalsIgnoreCase("pluto"));
                            adapter.removeSong(song);
                            break;
                        case R.string.add_to_playlist:
                            PlaylistUtils.addToPlaylist(activity,
                                    song.getId());
                            break;
                        case R.string.details:
                            ((PlayQueueActivity) activity).editSongInfo(song);
                            break;
                        case R.string.play:
                            ((PlayQueueActivity) activity).playSong(song);
                            break;
                        // Add-to-queue and play-next both go through playSongFrom, with different
                        // argument pairs (2, 2) and (1, 1).
                        case R.string.add_to_queue:
                            ((PlayQueueActivity) activity).playSongFrom(song, 2,
                                    2);
                            break;
                        case R.string.play_next:
                            ((PlayQueueActivity) activity).playSongFrom(song, 1,
                                    1);
                            break;
                        case R.string.go_album:
                            ((PlayQueueActivity) activity).browseAlbum(song);
                            break;
                        case R.string.go_artist:
                            ((PlayQueueActivity) activity).browseArtist(song);
                            break;
                        case R.string.share:
                            ((PlayQueueActivity) activity).shareSong(song);
                            break;
                        case R.string.delete:
                            ((PlayQueueActivity) activity).confirmDelete(song);
                            break;
                        case R.string.ringtone:
                            ((PlayQueueActivity) activity).setAsRingtone(activity, song);
                            break;
                        case R.string.action_search:
                            ((PlayQueueActivity) activity).searchMedia(song);
                            break;
                    }
                    // Returns false after every choice, including the handled ones.
                    return false;
                }
            });
        }
    }

    /**
     * Undoes initViews: it unregisters the receiver and destroys loaders 8, 9 and 10. Nulling
     * activity afterwards lets onActivityCreated run initViews again when the view is rebuilt.
     * This assumes initViews ran, since activity is dereferenced here.
     */
    @Override
    public final void onDestroyView() {
        activity.unregisterReceiver(receiver);
        activity.getSupportLoaderManager().destroyLoader(8);
        activity.getSupportLoaderManager().destroyLoader(9);
        activity.getSupportLoaderManager().destroyLoader(10);
        activity = null;
        Log.e("destroy", "called");
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each see-all button opens BrowseTrackActivity with its own negative playlist_id and a
     * localized title. For example, the most-played button sends -3L together with the
     * playlist_most_played string.
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_most_played: {
                Intent intent = new Intent(activity, BrowseTrackActivity.class);
                intent.putExtra("playlist_id", -3L);
                intent.putExtra("playlist", activity.getString(R.string.playlist_most_played));
                ActivityUtils.startActivitySafely(activity, intent,
                        R.string.no_app_found);
                break;
            }
            // This case has no braces, so its intent variable belongs to the whole switch scope.
            // That is why the next case declares a differently named variable.
            case R.id.img_btn_recently_played:
                Intent intent = new Intent(activity, BrowseTrackActivity.class);
                intent.putExtra("playlist_id", -4L);
                intent.putExtra("playlist", activity.getString(R.string.playlist_recently_played));
                ActivityUtils.startActivitySafely(activity, intent,
                        R.string.no_app_found);
                break;
            case R.id.img_btn_recently_added:
                Intent lastAddedIntent = new Intent(activity, BrowseTrackActivity.class);
                lastAddedIntent.putExtra("playlist_id", -2L);
                lastAddedIntent.putExtra("playlist", activity.getString(R.string.playlist_last_added));
                ActivityUtils.startActivitySafely(activity, lastAddedIntent,
                        R.string.no_app_found);
                break;
        }
    }

    /**
     * Inner class, so it reaches the fragment's adapter, list and playback service directly.
     * REFRESH and FOLDER_EXCLUDED always reload loader 8. player.refresh reloads only when the
     * card extra is true, and otherwise just refreshes the adapter's playback state. META_CHANGED
     * repaints the changed rows, and LIST_CHANGED redoes list setup when scroll is true.
     */
    private final class PlayerReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            Log.d("BrowseActivity",
                    "AudioPlayerBroadCastReceiver.onReceive action="
                            + intent.getAction());
            final String action = intent.getAction();
            if ("MusicService.REFRESH".equals(action)) {
                reloadMostPlayed();
            } else if (".FOLDER_EXCLUDED".equals(action)) {
                reloadMostPlayed();
            } else if ("player.refresh".equalsIgnoreCase(action)) {
                if (intent.getBooleanExtra("card", false)) {
                    reloadMostPlayed();
                } else {
                    if (adapter != null) {
                        adapter.refreshPlayback(context,
                                getPlaybackService());
                    }
                }
            } else if ("MusicService.META_CHANGED".equalsIgnoreCase(action)) {
                if (adapter != null) {
                    // Reads the old playing id before updatePlayingId replaces it, so both the row
                    // that stopped and the row that started can be redrawn.
                    long lastPlayedId = adapter.getPlayingId();
                    adapter.updatePlayingId(getPlaybackService());
                    if (mostPlayedRecycler.getLayoutManager() != null && mostPlayedRecycler.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager llm = (LinearLayoutManager) mostPlayedRecycler.getLayoutManager();
                        int start = llm.findFirstVisibleItemPosition();
                        // Checks a window from the first visible row to three rows past the last
                        // visible one, capped at the last item. For example, with first 4, last 7
                        // and 9 items, end becomes 10 and is then capped to 8, so rows 4 to 8 are
                        // checked.
                        int end = llm.findLastVisibleItemPosition() + 3;
                        if (end >= llm.getItemCount()) {
                            end = llm.getItemCount() - 1;
                        }
                        long nextPlayingId = MusicUtils.getCurrentAudioId(getPlaybackService());
                        // A negative position from the layout manager skips the loop.
                        if (start <= end && start >= 0 && end >= 0) {
                            for (int j = start; j <= end; j++) {
                                try {
                                    // Only rows whose id matches the new or the previous playing
                                    // song are rebound. This avoids redrawing the whole list on
                                    // every track change.
                                    if (adapter.getItemId(j) == nextPlayingId
                                            || adapter.getItemId(j) == lastPlayedId) {
                                        adapter.notifyItemChanged(j);
                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action)) {
                if (intent.getBooleanExtra("scroll", false)) {
                    setupRecyclerView(mostPlayedRecycler, activity,
                            PersonalizedFragment.this);
                }
            }
        }
    }

    /**
     * Uses restartLoader rather than initLoader, which discards the cached result so that loader 8
     * queries again. It relies on activity being set, so it only works while the view exists.
     */
    public final void reloadMostPlayed() {
        activity.getSupportLoaderManager().restartLoader(
                8, null, this);
    }

    /**
     * Hides the search and up items if the host menu contains them. Both are looked up because
     * either can be absent.
     */
    @Override
    public final void onCreateOptionsMenu(final Menu menu,
                                          final MenuInflater inflater) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }
    }

    /**
     * Used only by loader 8, since loaders 9 and 10 have their own anonymous callbacks. It always
     * builds a MostPlayedLoader with the argument 5.
     */
    @Override
    public final Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        return new MostPlayedLoader(activity, 5);
    }

    @Override
    public final void onLoaderReset(Loader loader) {

    }

    /**
     * handled starts as true, so every matched case reports the item as consumed. Only unmatched
     * items are passed to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Each sort choice stores a MediaStore column expression, with " DESC" appended for
            // reversed orders, and then restarts the most-played loader.
            case R.id.menu_sort_by_az:
                setSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                break;
            case R.id.menu_sort_by_za:
                setSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER + " DESC");
                break;
            case R.id.menu_sort_by_year:
                setSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
                break;
            case R.id.menu_sort_by_duration:
                setSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                break;
            case R.id.menu_sort_by_filename:
                setSortOrder(MediaStore.Audio.Media.DATA);
                break;
            case R.id.menu_sort_by_artist:
                setSortOrder(MediaStore.Audio.Media.ARTIST);
                break;
            case R.id.menu_sort_by_album:
                setSortOrder(MediaStore.Audio.Media.ALBUM);
                break;
            case R.id.menu_sort_by_album_za:
                setSortOrder(MediaStore.Audio.Media.ALBUM + " DESC");
                break;
            case R.id.menu_sort_by_artist_za:
                setSortOrder(MediaStore.Audio.Media.ARTIST + " DESC");
                break;
            // Stores the chosen song layout (0 for simple, 1 for cards) before rebuilding the
            // adapter, so the new adapter is created after the preference changes.
            case R.id.menu_view_as_simple:
                Preferences.getInstance(activity).putInt("song_layout", 0);
                rebuildAdapter();
                break;
            case R.id.menu_view_as_cards:
                Preferences.getInstance(activity).putInt("song_layout", 1);
                rebuildAdapter();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Replaces the most-played adapter with a new SongAdapter. It keeps the current songs, or uses
     * an empty list if no adapter exists yet. Detaching with setAdapter(null) first makes the
     * RecyclerView let go of the old adapter before the new one is attached.
     */
    private void rebuildAdapter() {
        if (adapter == null) {
            adapter = new SongAdapter(activity, new ArrayList<Song>(), getPlaybackService(), this);
            if (mostPlayedRecycler.getAdapter() != null) {
                mostPlayedRecycler.setAdapter(null);
            }
            mostPlayedRecycler.setAdapter(adapter);
        } else {
            List<Song> list = adapter.getSongs();
            adapter = new SongAdapter(activity, list, getPlaybackService(), this);
            if (mostPlayedRecycler.getAdapter() != null) {
                mostPlayedRecycler.setAdapter(null);
            }
            mostPlayedRecycler.setAdapter(adapter);
        }
    }

    /**
     * Saves the sort expression under song_sort_order, then restarts loader 8 so the most-played
     * list is reloaded after the write.
     */
    private void setSortOrder(final String sortOrder) {
        Preferences.getInstance(activity).putString("song_sort_order", sortOrder);
        activity.getSupportLoaderManager().restartLoader(
                8, null, this);
    }

    /**
     * If the tapped row is already the current track, it expands the player panel, first resuming
     * playback if it was paused. Otherwise it sends every song id in the list to the service and
     * starts at the tapped position. For example, tapping row 2 of five songs queues all five and
     * starts at the third.
     */
    @Override
    public final void onItemClick(int position) {
        if (adapter != null) {
            long id = adapter.getItemId(position);
            if (MusicUtils.getCurrentAudioId(getPlaybackService()) == id) {
                if (MusicUtils.isPlaying(getPlaybackService())) {
                    ((PlayQueueActivity) activity).expandPanel();
                } else {
                    MusicUtils.togglePlayback(getPlaybackService());
                    ((PlayQueueActivity) activity).expandPanel();
                }
            } else {
                long[] ids = SongUtils.getIds(adapter.getSongs());
                MusicUtils.playAll(getPlaybackService(), ids, 0, position);
            }
        }
    }

    /**
     * Long presses on most-played rows are not handled.
     */
    @Override
    public final boolean onItemLongClick(int position) {
        return false;
    }

    /**
     * Forwarded to the most-played adapter only. The adapters for the other two lists are not
     * paused here.
     */
    @Override
    public final void pauseAdapter() {
        if (adapter != null) {
            adapter.pause();
        }
    }

    /**
     * Counterpart of pauseAdapter, and like it a no-op until the first non-empty most-played load
     * creates the adapter.
     */
    @Override
    public final void resumeAdapter() {
        if (adapter != null) {
            adapter.resume();
        }
    }
}
