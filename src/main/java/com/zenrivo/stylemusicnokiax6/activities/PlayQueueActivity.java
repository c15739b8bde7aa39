/*
 * Runs the main player screen. It holds a sliding panel with a mini bar, an album-art pager, a
 * drag-and-swipe queue list, lyrics, rating, volume and seek controls, and the navigation drawer,
 * and it passes preference changes on to the music service. Playback state is read from the bound
 * IMusicService through MusicUtils. onServiceConnected seeds the whole UI, and QueueReceiver then
 * refreshes single parts when the service broadcasts queue, mode, metadata, play-state or volume
 * changes. Queue contents, lyrics, rating and blurred art come from support loaders with fixed ids
 * 20, 40, 30 and 5333. A UiHandler tick calls updateProgress over and over, and the delay it
 * returns sets the next tick; colours follow themeMode and miniBackgroundMode.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.Slider;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.adapters.AlbumArtPagerAdapter;
import com.zenrivo.stylemusicnokiax6.adapters.QueueAdapter;
import com.zenrivo.stylemusicnokiax6.artwork.ArtworkLoader;
import com.zenrivo.stylemusicnokiax6.database.EqualizerDatabase;
import com.zenrivo.stylemusicnokiax6.dialog.SleepTimerDialog;
import com.zenrivo.stylemusicnokiax6.fragments.BrowseFragment;
import com.zenrivo.stylemusicnokiax6.fragments.NavigationDrawerFragment;
import com.zenrivo.stylemusicnokiax6.fragments.PersonalizedFragment;
import com.zenrivo.stylemusicnokiax6.loaders.CoverArtLoader;
import com.zenrivo.stylemusicnokiax6.loaders.LyricsLoader;
import com.zenrivo.stylemusicnokiax6.loaders.ServiceDataLoader;
import com.zenrivo.stylemusicnokiax6.loaders.SongListLoader;
import com.zenrivo.stylemusicnokiax6.models.BlurredArtResult;
import com.zenrivo.stylemusicnokiax6.models.QueueData;
import com.zenrivo.stylemusicnokiax6.service.IMusicService;
import com.zenrivo.stylemusicnokiax6.utils.ActivityUtils;
import com.zenrivo.stylemusicnokiax6.utils.ImageUtils;
import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;
import com.zenrivo.stylemusicnokiax6.utils.PlaylistUtils;
import com.zenrivo.stylemusicnokiax6.utils.ThemeUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import us.apps.Views.RepeatingImageButton;
import us.music.AppRater;
import us.music.gestures.GestureTouchListener;
import us.music.listeners.ItemClickListener;
import us.music.models.Song;
import us.music.utils.ArtworkKeys;
import us.music.utils.ButtonTint;
import us.music.utils.DeviceUtils;
import us.music.utils.DialogUtils;
import us.music.utils.DisplayUtils;
import us.music.utils.FragmentUtils;
import us.music.utils.MusicHelper;
import us.music.utils.Prefs;
import us.music.utils.ThemeColors;
import us.music.utils.ToastUtils;
import us.music.utils.TrackFormat;

/**
 * The activity is itself the listener for the service connection, preferences, pager, clicks,
 * rating bar, seek bars, slider, pager queue actions and drawer. Every view field stays null until
 * bindViews runs, so any callback that touches views must not fire before it.
 */
@SuppressLint("InlinedApi")
public class PlayQueueActivity extends BaseMusicServiceActivity implements
        ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener,
        ViewPager.OnPageChangeListener, View.OnClickListener,
        RatingBar.OnRatingBarChangeListener,
        SeekBar.OnSeekBarChangeListener, Slider.OnValueChangedListener,
        AlbumArtPagerAdapter.QueueActionListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Main-thread handler that drives the progress tick. It holds the activity only weakly, so a
     * message still queued does not keep a finished activity reachable.
     */
    private static final class UiHandler extends Handler {

        private final WeakReference<PlayQueueActivity> activityRef;

        public UiHandler(PlayQueueActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one handled. It runs updateProgress and posts itself again
            // with the delay that method returns, so a single tick keeps the loop going until
            // onDestroy removes message 1.
            switch (msg.what) {
                case 1:
                    // A cleared reference means the activity is gone; nothing is rescheduled then,
                    // so the loop ends by itself.
                    if (activityRef.get() != null) {
                        activityRef.get().scheduleProgressUpdate(activityRef.get().updateProgress());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    final class QueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The id extra is only logged; -1 stands in when the broadcast carries none.
            long id = intent.getLongExtra("id", -1);
            Log.d("A", "Received intent for action " + intent.getAction() + " for id: " + id);
            Log.d("PlayQueueActivity", "MusicUtilsBroadCastReceiver.onReceive action="
                    + intent.getAction());
            // A queue change restarts loader 20, which refills both the art pager and the queue
            // list.
            if ("MusicService.QUEUE_CHANGED".equals(action)) {
                loadQueue();
            } else if ("MusicService.MODE_CHANGED".equals(action)) {
                // Missing extras fall back to 0, which the two button updaters draw as repeat off
                // and shuffle off.
                int repeat = intent.getIntExtra("repeat_mode", 0);
                int shuffle = intent.getIntExtra("shuffle_mode", 0);
                updateShuffleButton(shuffle);
                updateRepeatButton(repeat);
            } else if ("MusicService.META_CHANGED".equals(action)) {
                // On a track change, syncPanel first shows or hides the panel for the current
                // queue count. updateTrackInfo then refreshes text, art, buttons and the queue
                // highlight.
                syncPanel();
                updateTrackInfo();
            } else if ("MusicService.PLAYSTATE_CHANGED".equals(action)) {
                updatePlayButton();
            } else if ("volume_change".equals(action)) {
                // Resyncs the volume bar from either the system stream or the player's own volume,
                // following the useSystemVolume preference.
                updateVolumeBar();
            }
        }
    }

    private final class ArtLoaderCallbacks implements LoaderManager.LoaderCallbacks<BlurredArtResult> {

        private Bitmap bitmap;

        ArtLoaderCallbacks(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public Loader<BlurredArtResult> onCreateLoader(int id, Bundle args) {
            // The current blur drawable is handed over together with the new bitmap. The result
            // drawable is then started as a transition, so the previous background fades into the
            // new one instead of jumping.
            return new CoverArtLoader(PlayQueueActivity.this,
                    blurImage.getDrawable(), bitmap);
        }

        @Override
        public void onLoadFinished(Loader<BlurredArtResult> loader,
                                   BlurredArtResult result) {
            // A missing result or drawable hides the blur view, so no previous track's background
            // stays on screen.
            if (result != null && result.drawable != null) {
                blurImage.setImageDrawable(result.drawable);
                blurImage.setVisibility(View.VISIBLE);
                // The fade takes 500 ms.
                result.drawable.startTransition(500);
            } else {
                blurImage.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<BlurredArtResult> loader) {
        }

    }

    private final class LyricsLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<String> {

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new LyricsLoader(PlayQueueActivity.this,
                    PlayQueueActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {

            // An empty string counts as no lyrics, just like null, and shows the localized "no
            // embedded lyrics" message instead.
            if (data != null && !data.isEmpty()) {
                lyricsView.setText(data);
            } else {
                String noLyrics = getString(R.string.no_embedded_lyrics_found);
                lyricsView.setText(noLyrics);
            }

            // Lyrics and queue share the same area, so showing lyrics hides the queue. The
            // playlist button also goes back to its untinted icon, so it no longer reads as
            // active.
            lyricsScroll.setVisibility(View.VISIBLE);
            queueContainer.setVisibility(View.INVISIBLE);
            resetPlaylistButton(playlistButton);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
        }
    }

    private final class QueueLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<QueueData> {

        @Override
        public Loader<QueueData> onCreateLoader(int id, Bundle args) {
            return new SongListLoader(PlayQueueActivity.this,
                    PlayQueueActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<QueueData> loader, QueueData data) {
            // An empty or missing art list is treated as an empty queue. Both adapters are cleared
            // so no stale rows or pages remain, then onQueueEmpty hides the panel and stops the
            // service.
            if (data.artSongs == null || data.artSongs.isEmpty()) {
                if (queueAdapter != null)
                    queueAdapter.setItems(new ArrayList<Song>());
                if (artPager.getAdapter() != null) {
                    ((AlbumArtPagerAdapter) artPager.getAdapter()).setItems(new ArrayList<Song>());
                }
                onQueueEmpty();
                return;
            }
            // bindViews already attaches an empty pager adapter, so the usual path only swaps
            // items. A new adapter is built only when none is attached.
            if (artPager.getAdapter() == null) {
                artPager.setAdapter(new AlbumArtPagerAdapter(PlayQueueActivity.this,
                        data.artSongs, PlayQueueActivity.this));
            } else {
                ((AlbumArtPagerAdapter) artPager.getAdapter()).setItems(data.artSongs);
            }
            updateQueueCount();
            // Keeps three pages on each side of the current one alive, so the art next to it is
            // ready while swiping.
            artPager.setOffscreenPageLimit(3);
            if (queueAdapter != null) {
                queueAdapter.setItems(data.queueSongs);
            }
            // A negative position (no current track) skips syncing. Otherwise the pager and the
            // list both jump to it, for example position 7 shows page 7 and scrolls row 7 into
            // view.
            if (MusicUtils.getQueuePosition(getMusicService()) >= 0
                    && queueAdapter != null) {
                showPagerItem(MusicUtils.getQueuePosition(getMusicService()));
                queueRecycler.getLayoutManager().scrollToPosition(
                        MusicUtils.getQueuePosition(getMusicService()));
            }
        }

        @Override
        public void onLoaderReset(Loader<QueueData> loader) {
        }
    }

    /**
     * Handed to the GestureDetector that LyricsTouchListener feeds from the lyrics scroll. A
     * double tap hides the lyrics and consumes the event.
     */
    public final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            hideLyrics();
            return true;
        }
    }

    /**
     * Seeds the default equalizer presets off the UI thread.
     */
    public final class EqualizerPresetTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            // Only this database work runs off the UI thread. addDefaultEqPresets inserts nothing
            // once any preset exists, so running the task again is harmless.
            PlayQueueActivity.addDefaultEqPresets(EqualizerDatabase.getInstance(PlayQueueActivity.this));
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

    }

    private final class RatingLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Float> {

        @Override
        public Loader<Float> onCreateLoader(int id, Bundle args) {
            // ServiceDataLoader reads the current track's rating from the service as a Float.
            return new ServiceDataLoader(
                    PlayQueueActivity.this, getMusicService());
        }

        @Override
        public void onLoadFinished(Loader<Float> loader, Float data) {
            // A null rating leaves both bar and container as they were. A value updates the stars
            // and reveals the container if it was hidden.
            if (data != null) {
                ratingBar.setRating(data);
                if (ratingContainer.getVisibility() != View.VISIBLE) {
                    ratingContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Float> loader) {
        }
    }

    /**
     * View references filled by bindViews. currentDurationView and songProgress are
     * package-visible, so helpers in the same package can reach them.
     */
    private TextView artistView, titleView;
    TextView currentDurationView;
    private TextView totalDurationView, songCountView, extraInfoView, lyricsView,
            miniTitleView, panelTitleView, miniArtistView;
    private ScrollView lyricsScroll;
    /**
     * queueContainer and lyricsScroll share one area, and their visibility decides which one
     * shows. backgroundView is the mini-bar background and is shown and hidden together with the
     * panel.
     */
    private View queueContainer, backgroundView, headerBackground,
            dragHandleView, dragView, ratingContainer, headerLayout;
    private AppCompatRatingBar ratingBar;
    private SeekBar volumeSeekBar;
    /**
     * The plain queue adapter, used for item access, moves and removals. The RecyclerView itself
     * holds wrappedAdapter, which wraps this one for drag and swipe in bindViews.
     */
    QueueAdapter queueAdapter;
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * The drag, swipe and touch-guard managers are created in bindViews and released and nulled in
     * onDestroy.
     */
    private RecyclerViewDragDropManager dragDropManager;
    private RecyclerViewSwipeManager swipeManager;
    private RecyclerViewTouchActionGuardManager touchGuardManager;
    private UiHandler uiHandler;
    protected NavigationDrawerFragment navigationDrawer;
    /**
     * Created and registered in onCreate; onDestroy unregisters it and sets it to null.
     */
    protected BroadcastReceiver queueReceiver;
    protected SlidingUpPanelLayout slidingPanel;
    protected RecyclerView queueRecycler;
    /**
     * The seek offset last sent by a held previous or next button. A new seek goes out only once
     * the offset has grown more than 250 ms past it.
     */
    private long lastSeekStep;
    private ImageButton repeatButton, shuffleButton, playButton,
            playlistButton, miniPlayButton;
    private ImageView miniArtImage;
    private ViewPager artPager;
    private ImageView blurImage;
    Slider songProgress;
    /**
     * Actions for gesture slots 0 to 3, read from preferences by loadGestureActions. Swipe down
     * runs slot 0 and swipe up slot 1; runGestureAction maps each stored code to one of eleven
     * actions.
     */
    private int[] gestureActions = new int[4];
    /**
     * themeMode comes from the "background" preference: 0 takes colours from the art palette, 1
     * puts blurred art behind the player, 2 uses a tint of the theme background, 3 uses plain
     * black or white. miniBackgroundMode: 0 follows the art palette, 1 uses a tinted theme
     * background, 2 uses black or white.
     */
    private int themeMode = 0, miniBackgroundMode = 1;
    /**
     * True while either seek bar is dragged. updateProgress then still moves the slider, but it
     * skips the paused blink and returns the default 500 ms delay.
     */
    private boolean seeking = false;
    /**
     * Playback position captured when a previous or next button is first held. Every seek made
     * while the button is held is an offset from this value.
     */
    private long seekPosition = 0;
    /**
     * Cached preferences, updated in onSharedPreferenceChanged: header placement, artist image
     * instead of album art, and whether the play-view menu offers the equalizer and the sleep
     * timer.
     */
    private boolean headerBelowToolbar = false,
            useArtistImage = false, showSleepTimer = false,
            showEqualizer = false;
    /**
     * Last pager scroll state, -1 until the first callback. Together with userSwiping it tells a
     * finger swipe apart from a page change made in code.
     */
    private int pageScrollState = -1;
    private boolean userSwiping = false;

    /**
     * Row menu for the queue list. Its seven entries use their string resource ids as item ids,
     * and QueueItemMenuListener handles them with the row's song and position. Plain row clicks do
     * nothing here, and long clicks are not consumed.
     */
    private final ItemClickListener queueItemListener = new ItemClickListener() {

        @Override
        public final void onItemMenu(View view, Song song, int position) {
            PlayQueueActivity activity = PlayQueueActivity.this;
            PopupMenu popup = new PopupMenu(activity, view);
            popup.getMenu().add(0, R.string.play, 1, R.string.play);
            popup.getMenu().add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist);
            popup.getMenu().add(0, R.string.share, 1, R.string.share);
            popup.getMenu().add(0, R.string.delete, 1, R.string.delete);
            popup.getMenu().add(0, R.string.go_album, 1, R.string.go_album);
            popup.getMenu().add(0, R.string.go_artist, 1, R.string.go_artist);
            popup.getMenu().add(0, R.string.remove, 1, R.string.remove);
            DialogUtils.showPopupMenu(activity, popup);
            popup.setOnMenuItemClickListener(new QueueItemMenuListener(activity, song, position));
        }

        @Override
        public final void onItemClick(int position) {
        }

        @Override
        public final boolean onItemLongClick(int position) {
            return false;
        }
    };

    // holding the button seeks faster the longer it is held
    private final RepeatingImageButton.RepeatListener prevRepeatListener = new RepeatingImageButton.RepeatListener() {

        @Override
        public final void onRepeat(long howlong, int repcnt) {
            // Does nothing while the service is disconnected.
            if (musicService != null) {
                // The first callback (repcnt 0) records the start position and resets the step.
                // Later callbacks seek backward from that recorded start, not from wherever
                // playback has got to.
                if (repcnt == 0) {
                    seekPosition = MusicUtils.getPosition(getMusicService());
                    lastSeekStep = 0;
                } else {
                    long delta;
                    // Speed grows with hold time. For the first 5 s it is 10 ms per ms held, so a
                    // 2 s hold gives 20000 ms back. Past 5 s it is 50000 plus 40 ms per extra ms,
                    // so a 6 s hold gives 50000 + 1000 × 40 = 90000 ms.
                    if (howlong < 5000) {
                        delta = 10 * howlong;
                    } else {
                        delta = 50000 + (howlong - 5000) * 40;
                    }
                    long newPosition = seekPosition - delta;
                    // Going past the start moves to the previous track and shifts both start and
                    // target by that track's duration. Example: start 3000 and delta 5000 give
                    // -2000; with a 180000 ms previous track, the seek lands at 178000.
                    if (newPosition < 0) {
                        MusicUtils.previousTrack(getMusicService());
                        long duration = MusicUtils
                                .getDuration(getMusicService());
                        seekPosition += duration;
                        newPosition += duration;
                    }
                    // Seeks are throttled. One is sent only when delta has grown more than 250 ms
                    // since the last one sent, or on a negative repcnt, which always sends the
                    // current target.
                    if (delta - lastSeekStep > 250 || repcnt < 0) {
                        MusicUtils.seekTo((int) newPosition,
                                getMusicService());
                        lastSeekStep = delta;
                    }
                    // The progress display refreshes on every callback, even when no seek was
                    // sent.
                    updateProgress();
                }
            }
        }
    };

    /**
     * The forward twin of prevRepeatListener, with the same speed ramp and the same 250 ms
     * throttle.
     */
    private final RepeatingImageButton.RepeatListener nextRepeatListener = new RepeatingImageButton.RepeatListener() {

        @Override
        public final void onRepeat(long howlong, int repcnt) {
            if (musicService != null) {
                if (repcnt == 0) {
                    seekPosition = MusicUtils.getPosition(getMusicService());
                    lastSeekStep = 0;
                } else {
                    long delta;
                    if (howlong < 5000) {
                        delta = 10 * howlong;
                    } else {
                        delta = 50000 + (howlong - 5000) * 40;
                    }
                    long newPosition = seekPosition + delta;
                    // The duration is the current track's. Running past it moves to the next track
                    // and carries the remainder over. Example: start 170000 and delta 20000 on a
                    // 180000 ms track give 190000, so the next track is sought to 10000.
                    long duration = MusicUtils
                            .getDuration(getMusicService());
                    if (newPosition >= duration) {
                        MusicUtils.nextTrack(getMusicService());
                        seekPosition -= duration;
                        newPosition -= duration;
                    }
                    if (delta - lastSeekStep > 250 || repcnt < 0) {
                        MusicUtils.seekTo((int) newPosition,
                                getMusicService());
                        lastSeekStep = delta;
                    }
                    updateProgress();
                }
            }
        }
    };

    /**
     * Turns a row view back into its adapter position. NO_POSITION, for example for a row already
     * taken out of the adapter, is ignored, so no invalid index reaches the service.
     */
    static void playQueueItem(PlayQueueActivity activity, View view) {
        int position = activity.queueRecycler.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION) {
            activity.setQueuePosition(position);
        }
    }

    /**
     * Static entry point for helper classes; it goes through the same path as removeFromQueue.
     */
    static void removeQueueItem(PlayQueueActivity activity, int position) {
        activity.removeFromQueue(position);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * navigationDrawer is null until setupDrawer runs, so this reads as closed before then.
     */
    public boolean isDrawerOpen() {
        return navigationDrawer != null && navigationDrawer.isDrawerOpen();
    }

    /**
     * Quietly does nothing before setupDrawer has run.
     */
    protected void closeDrawer() {
        if (navigationDrawer != null) {
            navigationDrawer.closeDrawer();
        }
    }

    /**
     * Re-reads the "background" preference and reapplies the art margin and colours. Runs when
     * that preference or the header placement changes.
     */
    private void refreshTheme() {
        themeMode = Prefs.of(this).getInt("background");
        updateAlbumArtMargin();
        // Mode 0 only loads art, because its colours come from the palette in the load callback.
        // Mode 1 loads the art to blur and then falls through on purpose to apply its fixed
        // overlay and text colours. Modes 2 and 3 only apply static colours.
        switch (themeMode) {
            case 0:
                loadAlbumArt();
                break;
            case 1:
                loadAlbumArt();
            default:
                applyBackgroundColors();
                applyTextColors();
                break;
        }
    }

    /**
     * Mode 0 has no case here. Its header colours are set later by applyArtworkColors, or by
     * applyPlayerColors when no palette exists.
     */
    private void applyBackgroundColors() {
        switch (themeMode) {
            case 1:
                // In blur mode a faint overlay over the blurred art keeps labels readable, while
                // the header row itself stays fully transparent.
                headerBackground.setBackgroundColor(ContextCompat.getColor(this,
                        R.color.transparent_little)); // overlay on blurred
                // background
                headerLayout.setBackgroundColor(ContextCompat.getColor(this,
                        R.color.transparent));
                break;
            case 2:
                ImageUtils.setBackgroundTint(this, headerBackground, ThemeColors.current()
                        .getBackgroundColor());
                applyHeaderBackground(headerLayout);
                break;
            case 3:
                // Mode 3 picks black or white from the dark-theme flag. The header row then
                // follows applyHeaderBackground.
                headerBackground.setBackgroundColor(ContextCompat.getColor(this,
                        isDarkTheme() ? R.color.black : R.color.white));
                applyHeaderBackground(headerLayout);
                break;
            default:
                break;
        }
    }

    /**
     * Mode 2 uses material white text over the tinted background. Modes 1 and 3 use the theme text
     * colour, and mode 0 is coloured from the palette elsewhere.
     */
    private void applyTextColors() {
        switch (themeMode) {
            case 1:
                setTextColors(ThemeColors.current().getTextColor(), currentDurationView,
                        totalDurationView, extraInfoView,
                        titleView, artistView, panelTitleView, songCountView);
                break;
            case 2:
                setTextColors(ContextCompat.getColor(this, R.color.material_white), currentDurationView,
                        totalDurationView, extraInfoView,
                        titleView, artistView, panelTitleView, songCountView
                );
                break;
            case 3:
                setTextColors(ThemeColors.current().getTextColor(), currentDurationView,
                        totalDurationView, extraInfoView,
                        titleView, artistView, panelTitleView, songCountView);
                break;
            default:
                break;
        }
    }

    /**
     * Applies one colour to every view passed; with no views it does nothing.
     */
    private static void setTextColors(int color, TextView... textViews) {
        for (TextView textView : textViews)
            textView.setTextColor(color);
    }

    /**
     * Only blur mode with margin_album_art set (default on) gets a 20 dp inset on all four sides,
     * converted to pixels by DisplayUtils. Every other case uses 0.
     */
    private void updateAlbumArtMargin() {
        int marginPx;
        if (themeMode == 1 && Prefs.of(this).getBoolean("margin_album_art", true)) {
            DisplayUtils.initDisplay();
            marginPx = (int) DisplayUtils.dpToPx(this, 20.0F);
        } else {
            marginPx = 0;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) artPager.getLayoutParams();
        params.setMargins(marginPx, marginPx, marginPx, marginPx);
        // When the header overlays the art and there is no margin, the pager is detached from the
        // header, so it reaches up to the top. Otherwise it is placed below ll_header. removeRule
        // exists only from API 17, so older versions clear the rule by setting its anchor to 0.
        if (!headerBelowToolbar && marginPx <= 0) {
            if (DeviceUtils.isJellyBeanMr1())
                params.removeRule(RelativeLayout.BELOW);
            else
                params.addRule(RelativeLayout.BELOW, 0);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.ll_header);
        }
        // The changed params only take effect after a new layout pass.
        artPager.requestLayout();
    }

    /**
     * Finds a MediaStore artist id by exact name match. Returns 0 when the cursor is null or has
     * no rows, and the first row's id when several artists share the name. Any cursor obtained is
     * closed before returning.
     */
    public static long getArtistId(Activity activity, String artistName) {
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = resolver
                .query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Artists._ID},
                        MediaStore.Audio.ArtistColumns.ARTIST + " = ?",
                        new String[]{artistName}, null);
        long id = 0;
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                id = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Artists._ID));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * The result comes back through ArtworkCallback: onPrepareLoad before loading, then either
     * onLoaded or onFailed. Each of those updates the mini art, the player colours and the drawer
     * header.
     */
    private void loadAlbumArt() {
        // The key depends on useArtistImage: artist art by artist id and name, or track art built
        // from the prefer-embedded setting, album, path and source key.
        String artworkKey = useArtistImage ? ArtworkKeys.forArtist(MusicUtils.getArtistId(getMusicService()),
                MusicUtils.getArtist(getMusicService()))
                : ArtworkKeys.forTrack(
                Prefs.of(this).isHighQuality(),
                MusicUtils.getAlbumId(getMusicService()), MusicUtils.getArtist(getMusicService()),
                MusicUtils.getAlbum(getMusicService()), MusicUtils.getPath(getMusicService())
                , MusicUtils.getSourceKey(getMusicService())
        );

        // The pager moves to the playing track before art is requested, whether or not the art
        // then loads.
        showPagerItem(MusicUtils.getQueuePosition(getMusicService()));

        ArtworkLoader.getInstance(this).loadArtwork(miniArtImage,
                artworkKey,
                new ArtworkLoader.ArtworkCallback() {

                    @Override
                    public final void onLoaded(Bitmap bitmap, Palette.Swatch swatch) {

                        // On success the mini image shows the bitmap, and the palette swatch
                        // drives player colours. In blur mode the same bitmap also goes to loader
                        // 5333.
                        miniArtImage.setImageBitmap(bitmap);
                        applyArtworkColors(swatch, bitmap);
                        // The drawer header gets the same bitmap plus the current title and
                        // artist, but only once the drawer exists.
                        if (navigationDrawer != null) {
                            String artistName = MusicUtils.getArtist(getMusicService());
                            String artworkKey = !useArtistImage ? ArtworkKeys.forArtist(MusicUtils.getArtistId(getMusicService()),
                                    MusicUtils.getArtist(getMusicService()))
                                    : ArtworkKeys.forTrack(
                                            Prefs.of(PlayQueueActivity.this).isHighQuality(),
                                            MusicUtils.getAlbumId(getMusicService()), MusicUtils.getArtist(getMusicService()),
                                            MusicUtils.getAlbum(getMusicService()), MusicUtils.getPath(getMusicService())
                                            , MusicUtils.getSourceKey(getMusicService())
                                    );
                            String title = MusicUtils.getTitle(getMusicService());
                            navigationDrawer.updateHeaderWithBitmap(bitmap, artworkKey, title, artistName, useArtistImage);
                        }
                    }

                    @Override
                    public final void onFailed() {
                        // On failure the drawer header falls back to an artist-keyed lookup built
                        // from the current artist id and name.
                        if (navigationDrawer != null) {
                            String artistName = MusicUtils.getArtist(getMusicService());
                            String title = MusicUtils.getTitle(getMusicService());
                            String artworkKey = ArtworkKeys.forArtist(MusicUtils.getArtistId(getMusicService()),
                                    artistName);
                            navigationDrawer
                                .updateHeaderWithArt(artworkKey, title, artistName);
                        }
                        // The placeholder follows the letter_placeholder setting: either a letter
                        // drawable made from the title, or a fixed resource. A
                        // NullPointerException while building the letter drawable is only logged.
                        if (ArtworkLoader.getInstance(PlayQueueActivity.this)
                                .isLetterPlaceholder()) {
                            try {
                                miniArtImage.setImageDrawable(ArtworkLoader
                                        .getInstance(PlayQueueActivity.this)
                                        .createLetterDrawable(MusicUtils.getTitle(getMusicService())));
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        } else {
                            miniArtImage.setImageResource(ArtworkLoader
                                    .getInstance(PlayQueueActivity.this)
                                    .getPlaceholderResource(2));
                        }
                        // The blur is hidden so no earlier track's background stays, and the
                        // default black or white colours replace the palette ones.
                        if (blurImage.getVisibility() == View.VISIBLE) {
                            blurImage.setVisibility(View.INVISIBLE);
                        }
                        applyPlayerColors();
                    }

                    @Override
                    public final void onPrepareLoad() {
                        // A placeholder is set only when the view is empty, so the previous art
                        // stays visible until new art arrives.
                        if (miniArtImage.getDrawable() == null) {
                            if (ArtworkLoader.getInstance(PlayQueueActivity.this)
                                    .isLetterPlaceholder()) {
                                try {
                                    miniArtImage.setImageDrawable(ArtworkLoader
                                            .getInstance(PlayQueueActivity.this)
                                            .createLetterDrawable(MusicUtils.getTitle(getMusicService())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                miniArtImage.setImageResource(ArtworkLoader
                                        .getInstance(PlayQueueActivity.this)
                                        .getPlaceholderResource(2));
                            }
                        }
                    }

                });
    }

    /**
     * Only modes 0 and 1 react to loaded art. Modes 2 and 3 keep their static colours.
     */
    private void applyArtworkColors(Palette.Swatch swatch, Bitmap bitmap) {
        System.out.println("" + themeMode);
        switch (themeMode) {
            case 0:
                try {
                    // The swatch colour becomes the header background, and its title text colour
                    // is used for every player label. For example, a dark swatch with light title
                    // text gives a dark header with light labels.
                    if (swatch != null) {
                        int background = swatch.getRgb(), text = swatch.getTitleTextColor();
                        headerBackground.setBackgroundColor(background);
                        // The mini bar and the navigation bar follow the swatch only in
                        // miniBackgroundMode 0. The other mini modes keep what applyMiniBackground
                        // set.
                        switch (miniBackgroundMode) {
                            case 0:
                                backgroundView.setBackgroundColor(background);
                                applyNavBarColor(background);
                                miniArtistView.setTextColor(text);
                                miniTitleView.setTextColor(text);
                                break;
                            default:
                                break;
                        }
                        currentDurationView.setTextColor(text);
                        totalDurationView.setTextColor(text);
                        extraInfoView.setTextColor(text);
                        songCountView.setTextColor(text);
                        titleView.setTextColor(text);
                        artistView.setTextColor(text);
                        // The header row takes the swatch colour only when it sits below the
                        // toolbar. When it overlays the art, applyHeaderBackground keeps it
                        // transparent.
                        if (headerBelowToolbar) {
                            headerLayout.setBackgroundColor(background);
                        } else {
                            applyHeaderBackground(headerLayout);
                        }
                    } else {
                        // No swatch means no palette, so the default colours from
                        // applyPlayerColors are used.
                        applyPlayerColors();
                    }
                } catch (IllegalArgumentException ex) {
                    // IllegalArgument and IllegalState exceptions raised while colouring are
                    // logged, and the rest of that colour update is skipped.
                    ex.printStackTrace();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                break;
            case 1:
                // In blur mode the overlay is set at once. Loader 5333 is then restarted with
                // fresh callbacks holding this bitmap, so a load started for an earlier track is
                // replaced.
                headerBackground.setBackgroundColor(ContextCompat.getColor(
                        this, R.color.transparent_little)); // overlay
                getSupportLoaderManager().restartLoader(5333, null,
                        new ArtLoaderCallbacks(bitmap));
                break;
            default:
                break;
        }
    }

    /**
     * Default mode-0 colours for when no palette is available: black or white by theme, and the
     * theme text colour for labels. Other modes are left alone because their colours never depend
     * on art.
     */
    protected final void applyPlayerColors() {
        switch (themeMode) {
            case 0:
                int color = ContextCompat.getColor(this,
                        isDarkTheme() ? R.color.black : R.color.white);
                // Like the palette path, the header row is coloured only below the toolbar and
                // kept transparent when it overlays the art.
                if (headerBelowToolbar) {
                    headerLayout.setBackgroundColor(color);
                } else {
                    applyHeaderBackground(headerLayout);
                }
                headerBackground.setBackgroundColor(color);
                switch (miniBackgroundMode) {
                    case 0:
                        backgroundView.setBackgroundColor(color);
                        int miniText = ThemeColors.current().getTextColor();
                        miniArtistView.setTextColor(miniText);
                        miniTitleView.setTextColor(miniText);
                        applyNavBarColor(color);
                        break;
                    default:
                        break;
                }
                int text = ThemeColors.current().getTextColor();
                currentDurationView.setTextColor(text);
                totalDurationView.setTextColor(text);
                extraInfoView.setTextColor(text);
                titleView.setTextColor(text);
                artistView.setTextColor(text);
                songCountView.setTextColor(text);
                break;
            default:
                break;
        }
    }

    /**
     * Matches the panel to the queue. A non-empty queue shows the panel, or, if it is already
     * expanded, refreshes the playlist icon and clears the status bar tint. An empty queue hides
     * the panel, but only once the service is connected.
     */
    final void syncPanel() {

        if (MusicUtils.getQueueCount(getMusicService()) > 0) {
            if (slidingPanel.isPanelExpanded()) {
                if (queueContainer.getVisibility() == View.VISIBLE) {
                    // While expanded with the queue showing, the playlist button is tinted with
                    // the text colour to mark it as active.
                    setButtonIcon(playlistButton, R.drawable.btn_playlist, new PorterDuffColorFilter(ThemeColors.current().getTextColor(), PorterDuff.Mode.MULTIPLY));
                } else
                    playlistButton.setImageResource(R.drawable.btn_playlist);
                // statusBarTintManager is created lazily and shared with setStatusBarAlpha. Alpha
                // 0 leaves the status bar untinted over the expanded player.
                if (statusBarTintManager == null) {
                    statusBarTintManager = new SystemBarTintManager(this);
                }
                statusBarTintManager.setStatusBarAlpha(0.0F);
            } else {
                showPanel();
            }
        } else if (musicService != null) {
            // Hiding waits for the next global layout pass. The listener removes itself first, so
            // it runs only once. The removal method was renamed in API 16, which is why there is a
            // version check.
            slidingPanel.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        @SuppressWarnings("deprecation")
                        public final void onGlobalLayout() {
                            ViewTreeObserver vto = slidingPanel
                                    .getViewTreeObserver();
                            if (DeviceUtils.isJellyBean()) {
                                vto.removeOnGlobalLayoutListener(this);
                            } else {
                                vto.removeGlobalOnLayoutListener(this);
                            }

                            hidePanel();
                        }
                    });
        }

    }

    /**
     * Uses slidingPanel without a null check, so setupPanel must have run first. It also reveals
     * the mini-bar background.
     */
    protected final void showPanel() {
        slidingPanel.showPanel();
        backgroundView.setVisibility(View.VISIBLE);
    }

    public final void hidePanel() {
        // slidingPanel may still be null here. showPanel has no such check, so it must only run
        // after setupPanel.
        if (slidingPanel != null && !slidingPanel.isPanelHidden()) {
            slidingPanel.hidePanel();
        }
        // The mini-bar background is removed even when the panel is null or already hidden.
        backgroundView.setVisibility(View.GONE);
    }

    /**
     * Refreshes every view that depends on the track. With an empty queue it does nothing, and
     * syncPanel takes care of hiding the panel.
     */
    final void updateTrackInfo() {
        if (MusicUtils.getQueueCount(getMusicService()) > 0) {
            String trackName = MusicUtils.getTitle(getMusicService());
            String totalTime;

            // The slider maximum is the duration in ms, so slider values map straight to seek
            // positions. The total label is a slash followed by the formatted duration.
            String duration = TrackFormat.formatDuration(MusicUtils.getDuration(getMusicService()));

            songProgress.setMax(MusicUtils.getDuration(getMusicService()));
            totalTime = "/" + duration;
            totalDurationView.setText(totalTime);
            updateQueueCount();
            // File info, lyrics and rating are reloaded only while they are visible, so hidden
            // parts cost nothing on each track change.
            if (extraInfoView.getVisibility() == View.VISIBLE) {
                updateFileInfo();
            }
            titleView.setText(trackName);
            String artistName = MusicUtils.getArtist(getMusicService());
            artistView.setText(artistName);
            miniTitleView.setText(trackName);
            miniArtistView.setText(artistName);

            if (lyricsScroll.getVisibility() == View.VISIBLE) {
                loadLyrics();
            }

            loadAlbumArt();

            updatePlayButton();

            // With launch_player_view on, a playing track expands the panel every time track info
            // refreshes.
            if (Prefs.of(this).getBoolean("launch_player_view", false)
                    && MusicUtils.isPlaying(getMusicService()))
                expandPanel();

            // Lets the queue list update its rows for the new current track.
            if (queueAdapter != null) {
                queueAdapter.refresh(this, getMusicService(), queueRecycler);
            }

            if (ratingContainer.getVisibility() == View.VISIBLE)
                loadRating();
        }
    }

    /**
     * Pager movement alone changes nothing. The queue follows the art only when a user swipe
     * settles, which onPageScrollStateChanged handles.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Turns a finished user swipe on the art into a queue position change, so the swiped-to page
     * becomes the playing track.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // This check runs before userSwiping is cleared below, so the idle state that ends
                // a swipe still counts. A page that already matches the service position is
                // ignored.
                if (MusicUtils.getQueuePosition(getMusicService()) != artPager.getCurrentItem()) {
                    if (userSwiping) {
                        setQueuePosition(artPager.getCurrentItem());
                    }
                }
                break;
            default:
                break;
        }

        // DRAGGING followed by SETTLING marks a user fling, and SETTLING followed by IDLE ends it.
        // Changes made in code never pass through DRAGGING, so they leave the flag false.
        if (pageScrollState == ViewPager.SCROLL_STATE_DRAGGING &&
                state == ViewPager.SCROLL_STATE_SETTLING) {
            // User Started Swiping, Allow change
            userSwiping = true;
        } else if (pageScrollState == ViewPager.SCROLL_STATE_SETTLING &&
                state == ViewPager.SCROLL_STATE_IDLE) {
            userSwiping = false;
        }

        // Kept for comparison on the next state change.
        pageScrollState = state;
    }

    /**
     * actionId is used directly as the gesture slot index. Returns false, so the event is not
     * reported as consumed.
     */
    @Override
    public final boolean onItemSelected(int actionId) {
        runGestureAction(actionId);
        return false;
    }

    /**
     * Swipe up runs whatever action gesture slot 1 holds.
     */
    @Override
    public final boolean onSwipeUp() {
        runGestureAction(1);
        return true;
    }

    /**
     * Swipe down runs whatever action gesture slot 0 holds.
     */
    @Override
    public final boolean onSwipeDown() {
        runGestureAction(0);
        return true;
    }

    /**
     * Loader 30 is created with initLoader the first time and restarted afterwards. initLoader on
     * an existing loader would hand back its old result instead of the new track's rating.
     */
    private void loadRating() {
        if (getSupportLoaderManager().getLoader(30) == null) {
            getSupportLoaderManager().initLoader(30, null,
                    new RatingLoaderCallbacks());
        } else {
            getSupportLoaderManager().restartLoader(30, null,
                    new RatingLoaderCallbacks());
        }
    }

    /**
     * Drops any pending tick so only one message 1 is ever queued, then posts the new one after
     * delay ms.
     */
    private void scheduleProgressUpdate(long delay) {
        final Message m = uiHandler.obtainMessage(1);
        uiHandler.removeMessages(1);
        uiHandler.sendMessageDelayed(m, delay);

    }

    /**
     * Updates elapsed time and slider and returns the ms until the next tick. 500 ms is used while
     * disconnected, while seeking, while paused, and when an exception stops the calculation
     * early.
     */
    public final long updateProgress() {
        long delay = 500;
        if (musicService != null) {
            try {
                int position = MusicUtils.getPosition(getMusicService());
                int duration = MusicUtils.getDuration(getMusicService());
                // Only a non-negative position with a positive duration updates the display.
                // Elapsed time is shown in whole seconds.
                if (position >= 0 && duration > 0) {
                    currentDurationView.setText(MusicHelper.formatTime(this,
                            position / 1000));
                    songProgress.setValue(position);
                    if (seeking) {
                        return delay;
                    }
                    // While paused, each 500 ms tick flips the elapsed-time visibility, so it
                    // blinks. While playing it is forced visible.
                    if (!MusicUtils.isPlaying(getMusicService())) {
                        // blink the elapsed time while paused
                        int vis = currentDurationView.getVisibility();
                        currentDurationView.setVisibility(vis != View.INVISIBLE
                                ? View.INVISIBLE : View.VISIBLE);
                        return delay;
                    }
                    currentDurationView.setVisibility(View.VISIBLE);
                } else {
                    // An unknown position or duration shows "--:--" and parks the slider at 1000.
                    currentDurationView.setText("--:--");
                    songProgress.setValue(1000);
                }
                // refresh about once per pixel of slider movement, but no later
                // than the next full second
                long untilNextSecond = 1000 - position % 1000;
                // Example: a 240000 ms track on a 480 px slider gives 500 ms; at position 12300
                // there are 700 ms left in the second, so 500 stands. A 3600000 ms track gives
                // 7500, which is capped at those 700. Tiny results are raised to 20 ms, and a
                // slider with width 0 counts as 320 px.
                int width = songProgress.getWidth();
                delay = duration / (width == 0 ? 320 : width);
                if (delay > untilNextSecond) {
                    delay = untilNextSecond;
                } else if (delay < 20) {
                    delay = 20;
                }
            } catch (Exception ignored) {
            }
        }
        return delay;
    }

    /**
     * After the seek, UiRefreshTask is run on the UI thread so the display catches up with the new
     * position.
     */
    private void seekTo(int currentPosition) {
        MusicUtils.seekTo(currentPosition, getMusicService());
        runOnUiThread(new UiRefreshTask(this));
    }

    /**
     * Only user changes act. setProgress calls made in code, as in updateVolumeBar or setVolume,
     * do not feed back into the service.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (fromUser && musicService != null) {
            switch (seekBar.getId()) {
                case R.id.songProgressBar:
                    seekTo(progress);
                    break;
                case R.id.volume_seek_bar:
                    Log.e("volume", "" + (float) progress / seekBar.getMax());

                    // Progress is taken as a fraction of the bar's maximum. For example, 30 of 100
                    // sends 0.3 to the player, or is scaled onto the system music stream when
                    // useSystemVolume is on.
                    int max = seekBar.getMax();
                    if (Prefs.of(this).useSystemVolume()) {
                        setSystemVolume(progress, max);
                        break;
                    }
                    MusicUtils.setVolumeFraction(getMusicService(), (float) progress
                            / max);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both bars set the shared seeking flag. The song bar also forces the elapsed time visible, so
     * a paused blink cannot hide it while dragging.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.songProgressBar:
                seeking = true;
                currentDurationView.setVisibility(View.VISIBLE);
                break;
            case R.id.volume_seek_bar:
                seeking = true;
                break;
            default:
                break;
        }

    }

    /**
     * Clearing the flag lets the next tick go back to normal pacing and the paused blink.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.songProgressBar:
                seeking = false;
                break;
            case R.id.volume_seek_bar:
                seeking = false;
                break;
            default:
                break;
        }

    }

    /**
     * Mode 0 (off) uses the icon for the current theme with no tint. Modes 1 and 2 use
     * btn_repeat_light and btn_repeat_one_light tinted with the text colour. Other values leave
     * the button as it was.
     */
    private void updateRepeatButton(final int repeatMode) {
        switch (repeatMode) {
            case 0:
                setButtonIconPair(repeatButton, R.drawable.btn_repeat_dark,
                        R.drawable.btn_repeat_light);
                break;
            case 1:
                setButtonIcon(repeatButton, R.drawable.btn_repeat_light, new PorterDuffColorFilter(ThemeColors.current().getTextColor(), PorterDuff.Mode.MULTIPLY));
                break;
            case 2:
                setButtonIcon(repeatButton, R.drawable.btn_repeat_one_light, new PorterDuffColorFilter(ThemeColors.current().getTextColor(), PorterDuff.Mode.MULTIPLY));
                break;
            default:
                break;
        }
    }

    /**
     * Loader 20 reads the queue from the service, so it is skipped while disconnected.
     * onServiceConnected calls this again once bound.
     */
    public final void loadQueue() {

        if (musicService != null) {
            if (getSupportLoaderManager().getLoader(20) == null) {
                getSupportLoaderManager().initLoader(20, null,
                        new QueueLoaderCallbacks());
            } else {
                getSupportLoaderManager().restartLoader(20, null,
                        new QueueLoaderCallbacks());
            }
        }
    }

    /**
     * 0 shows the plain icon for the theme, 1 the tinted one. Other values leave the button
     * unchanged.
     */
    public final void updateShuffleButton(final int shuffleMode) {
        switch (shuffleMode) {
            case 0:
                setButtonIconPair(shuffleButton, R.drawable.btn_shuffle_dark,
                        R.drawable.btn_shuffle_light);
                break;
            case 1:
                setButtonIcon(shuffleButton, R.drawable.btn_shuffle_light,
                        new PorterDuffColorFilter(ThemeColors.current().getTextColor(), PorterDuff.Mode.MULTIPLY));
                break;
            default:
                break;
        }

    }

    /**
     * The first full sync after binding. The proxy is stored first because every later call
     * reaches the service through getMusicService. Then come panel, track info, mode buttons,
     * queue, volume, and finally the first progress tick after 1 ms.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("PlayQueueActivity", "MusicUtilsServiceConnection: Service connected");
        // asInterface wraps the binder in a proxy, or returns the local object when the service
        // runs in this process.
        musicService = IMusicService.Stub.asInterface(service);
        syncPanel();
        updateTrackInfo();
        updateShuffleButton(MusicUtils.getShuffleMode(getMusicService()));
        updateRepeatButton(MusicUtils.getRepeatMode(getMusicService()));
        loadQueue();
        updateVolumeBar();
        scheduleProgressUpdate(1);
    }

    /**
     * Maps volume from 0 to 1 onto bar steps. For example, a system volume of 7 of 15 on a
     * 100-step bar gives 46 after truncation.
     */
    private void updateVolumeBar() {
        if (Prefs.of(this).useSystemVolume()) {
            volumeSeekBar.setProgress((int) (getSystemVolumeRatio() * volumeSeekBar.getMax()));
        } else {
            volumeSeekBar.setProgress((int) (MusicUtils.getVolumeRatio(getMusicService()) * volumeSeekBar.getMax()));
        }
    }

    /**
     * Only the reference is cleared. The progress tick keeps running, and updateProgress returns
     * 500 ms until a service is connected again.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("PlayQueueActivity", "MusicUtilsServiceConnection: Service disconnected");
        musicService = null;
    }

    /**
     * Looks up and wires every view. It needs the layout already inflated, and it must run before
     * any method that touches the view fields.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void bindViews() {
        titleView = (TextView) findViewById(R.id.songTitle);
        currentDurationView = (TextView) findViewById(R.id.songCurrentDuration);
        totalDurationView = (TextView) findViewById(R.id.songTotalDuration);
        songCountView = (TextView) findViewById(R.id.total_song_count);
        extraInfoView = (TextView) findViewById(R.id.txt_extra_info);
        ImageView volumeDown = (ImageView) findViewById(R.id.img_volume_down), volumeUp = (ImageView) findViewById(R.id.img_volume_up);
        volumeDown.setOnClickListener(this);
        volumeUp.setOnClickListener(this);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seek_bar);
        // From API 16 the volume thumb is hidden by zeroing the alpha of a mutated copy, so other
        // users of the same drawable keep it.
        if (DeviceUtils.isJellyBean())
            volumeSeekBar.getThumb().mutate().setAlpha(0);
        // Shows or hides the volume row, and attaches the seek listener only when it is shown.
        updateVolumeControls();
        extraInfoView = (TextView) findViewById(R.id.txt_extra_info);
        updateExtraInfoVisibility();
        miniTitleView = (TextView) findViewById(R.id.mini_songTitle);
        panelTitleView = (TextView) findViewById(R.id.asongTitle);
        lyricsView = (TextView) findViewById(R.id.lyrics);
        lyricsScroll = (ScrollView) findViewById(R.id.lyrics_scroll);
        queueRecycler = (RecyclerView) findViewById(R.id.play_queue);
        dragView = findViewById(R.id.drag);
        repeatButton = (ImageButton) findViewById(R.id.btnRepeat);
        shuffleButton = (ImageButton) findViewById(R.id.btnShuffle);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        playlistButton = (ImageButton) findViewById(R.id.btnPlaylist);
        miniPlayButton = (ImageButton) findViewById(R.id.mini_btnPlay);
        // The secondary buttons all share the transparent_40 tint.
        ButtonTint.tint(shuffleButton, DeviceUtils.toColorStateList(ContextCompat
                .getColor(this, R.color.transparent_40)));
        ButtonTint.tint(repeatButton, DeviceUtils.toColorStateList(ContextCompat
                .getColor(this, R.color.transparent_40)));
        ButtonTint.tint(miniPlayButton, DeviceUtils.toColorStateList(ContextCompat
                .getColor(this, R.color.transparent_40)));
        ButtonTint.tint(volumeDown, DeviceUtils.toColorStateList(ContextCompat
                .getColor(this, R.color.transparent_40)));
        ButtonTint.tint(volumeUp, DeviceUtils.toColorStateList(ContextCompat
                .getColor(this, R.color.transparent_40)));

        artPager = (ViewPager) findViewById(R.id.songimage);
        // An empty adapter is attached at once, so later casts of getAdapter() find an
        // AlbumArtPagerAdapter; loader 20 fills it.
        artPager.setAdapter(new AlbumArtPagerAdapter(this, new ArrayList<Song>(0), this));
        // User swipes on the art move the queue (onPageScrollStateChanged).
        artPager.addOnPageChangeListener(this);
        blurImage = (ImageView) findViewById(R.id.blurimage);
        backgroundView = findViewById(R.id.bg);
        dragHandleView = findViewById(R.id.drag1);
        headerBackground = findViewById(R.id.player_header_bg);
        ImageButton option = (ImageButton) findViewById(R.id.playoption);
        ImageView back = (ImageView) findViewById(R.id.back_arrow);
        artistView = (TextView) findViewById(R.id.curr_artist);
        miniArtImage = (ImageView) findViewById(R.id.mini_curr_icon);
        ratingBar = (AppCompatRatingBar) findViewById(R.id.songrating);
        // Caps the rating bar at 5, the scale that ratings from the service are shown on.
        ratingBar.setMax(5);
        ratingContainer = findViewById(R.id.ll_song_rating);
        miniArtistView = (TextView) findViewById(R.id.mini_curr_artist);
        queueContainer = findViewById(R.id.playqueue_not_empty);
        RepeatingImageButton previous = (RepeatingImageButton) findViewById(R.id.btnPrevious);
        RepeatingImageButton next = (RepeatingImageButton) findViewById(R.id.btnNext);

        songProgress = (Slider) findViewById(R.id.songProgressBar);

        headerLayout = findViewById(R.id.ll_header);
        final View dummyStatus = findViewById(R.id.dummy_status); //fake margin
        try {

            // With a translucent status bar, the spacer takes the status bar height so the header
            // starts below it; otherwise it collapses to 0. Params that are not MarginLayoutParams
            // are left alone, and any exception is only logged.
            if (DeviceUtils.isTranslucentStatus()) {
                if (dummyStatus.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) dummyStatus.getLayoutParams()).height = DeviceUtils.getStatusBarHeight(this);
                    dummyStatus.requestLayout();
                }
            } else {
                if (dummyStatus.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) dummyStatus.getLayoutParams())
                        .height = 0;
                    dummyStatus.requestLayout();
                }
            }
    } catch (Exception e) {
        e.printStackTrace();
    }
        // The header background depends on headerBelowToolbar and themeMode as they are set when
        // this runs.
        applyHeaderBackground(headerLayout);
        // Held presses on previous and next go to the repeat listeners for fast seeking. The click
        // listeners set below handle ordinary presses.
        previous.setRepeatListener(prevRepeatListener);
        next.setRepeatListener(nextRepeatListener);
        songProgress.setOnValueChangedListener(this);
        miniPlayButton.setOnClickListener(this);
        option.setOnClickListener(this);
        back.setOnClickListener(this);

        // LyricsTouchListener passes lyrics touches to this detector, so a double tap anywhere on
        // the lyrics hides them.
        GestureDetector gestureDetector = new GestureDetector(this,
                new DoubleTapListener(), null, true);
        lyricsScroll.setOnTouchListener(new LyricsTouchListener(this,
                gestureDetector));

        // QueueScrollListener watches scrolling of the queue list.
        queueRecycler.addOnScrollListener(new QueueScrollListener(this));
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        playButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);

        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);

        // drag & drop manager
        dragDropManager = new RecyclerViewDragDropManager();
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3));

        // swipe manager
        swipeManager = new RecyclerViewSwipeManager();

        // The adapter gets the row menu listener and, through setActionListener, a
        // QueueMoveListener for reorder events. init runs before it is wrapped.
        QueueAdapter adapter = new QueueAdapter(this, new ArrayList<Song>(),
                getMusicService(), queueItemListener);
        // Moves made by dragging reach the activity through QueueMoveListener.
        adapter.setActionListener(new QueueMoveListener(this));
        adapter.init();
        queueAdapter = adapter;

        //adapter
        wrappedAdapter = dragDropManager.createWrappedAdapter(adapter);      // wrap for dragging
        wrappedAdapter = swipeManager.createWrappedAdapter(wrappedAdapter);      // wrap for swiping

        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();

        // Disable the change animation so that swiped items animate back properly.
        animator.setSupportsChangeAnimations(false);
        queueRecycler.setLayoutManager(new LinearLayoutManager(this));
        queueRecycler.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        queueRecycler.setItemAnimator(animator);
        touchGuardManager.attachRecyclerView(queueRecycler);
        swipeManager.attachRecyclerView(queueRecycler);
        dragDropManager.attachRecyclerView(queueRecycler);
        // Appearance, gesture slots and the art margin are applied only now, because they use the
        // views looked up above.
        refreshAppearance();
        loadGestureActions();
        updateAlbumArtMargin();
        dragHandleView.setOnClickListener(this);
        // Drag-handle gestures: a tap goes through performClick to onClick's drag1 case and
        // expands the panel. A long press expands it directly; a right swipe plays the previous
        // track and a left swipe the next.
        dragHandleView.setOnTouchListener(new GestureTouchListener(this) {

            @Override
            public final void onTap() {
                super.onTap();
                dragHandleView.performClick();
            }

            @Override
            public final void onLongPress() {
                super.onLongPress();
                expandPanel();
            }

            @Override
            public final void onSwipeRight() {
                super.onSwipeRight();
                MusicUtils.previousTrack(getMusicService());
            }

            @Override
            public final void onSwipeLeft() {
                super.onSwipeLeft();
                MusicUtils.nextTrack(getMusicService());
            }
        });

        // The hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Reads the first track format with MediaExtractor and shows its sample rate and bitrate. A
     * null path leaves the text unchanged. The extractor is released in every case.
     */
    private void updateFileInfo() {
        MediaExtractor ext = null;
        try {
            ext = new MediaExtractor();
            String path = MusicUtils.getPath(getMusicService());
            if (path != null) {
                ext.setDataSource(path);
                MediaFormat format = ext.getTrackFormat(0);
                int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                extraInfoView.setText(TrackFormat.formatSampleRate(sampleRate) + " " + TrackFormat.formatBitrate(bitrate));
            }
        } catch (NoSuchMethodError | Exception e) {
            // Any failure clears the label, including a format without these keys or a method
            // missing on the device. NoSuchMethodError is listed because it is an Error, not an
            // Exception.
            e.printStackTrace();
            extraInfoView.setText("");
        } catch (Throwable e) {
            e.printStackTrace();
            extraInfoView.setText("");
        } finally {
            if (ext != null) ext.release();
        }

    }

    /**
     * Shows a 1-based position over the count, for example index 2 of 10 reads "3/10". An empty
     * queue shows the raw position over 0.
     */
    protected final void updateQueueCount() {
        int count = MusicUtils.getQueueCount(getMusicService());

        if (count == 0) {
            songCountView.setText(MusicUtils.getQueuePosition(getMusicService()) + "/" + count);
        } else {
            songCountView.setText((MusicUtils.getQueuePosition(getMusicService()) + 1) + "/" + count);
        }
    }

    /**
     * Visible only for pro users with show_extra_info on (default on). INVISIBLE keeps the label's
     * space in the layout.
     */
    private void updateExtraInfoVisibility() {
        Prefs prefs = Prefs.of(this);
        boolean visible = prefs.isPro() && prefs.getBoolean("show_extra_info", true);
        if (visible) {
            extraInfoView.setVisibility(View.VISIBLE);
        } else {
            extraInfoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The seek listener is attached only when the row is shown; hiding the row does not detach it.
     */
    private void updateVolumeControls() {
        boolean visible = Prefs.of(this).getBoolean("show_volume_controls", false);
        if (visible) {
            volumeSeekBar.setOnSeekBarChangeListener(this);
            findViewById(R.id.ll_volume).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_volume).setVisibility(View.GONE);
        }
    }

    /**
     * When the header sits below the toolbar, mode 2 tints it and mode 3 makes it black or white,
     * while modes 0 and 1 leave it as it is. When it overlays the art it is always made
     * transparent.
     */
    private void applyHeaderBackground(final View view) {
        if (headerBelowToolbar) {
            switch (themeMode) {
                case 2:
                    ImageUtils.setBackgroundTint(this, view,
                            ThemeColors.current().getBackgroundColor());
                    break;
                case 3:
                    view.setBackgroundColor(ContextCompat.getColor(this, isDarkTheme() ? R.color.material_black
                            : R.color.material_white));
                    break;
                default:
                    break;
            }
        } else {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        }
    }

    /**
     * Keeps three copies of the queue order in step: the list adapter, the service queue and the
     * art pager. The index returned by moveQueueItem is then shown in the pager and the count
     * label is refreshed.
     */
    final void onQueueItemMoved(Song song, int from, int to) {
        queueAdapter.moveItem(song, from, to);
        // The service move comes after the list move, so the list already shows the new order when
        // the service is updated.
        int playing = MusicUtils.moveQueueItem(getMusicService(), from, to);

        ((AlbumArtPagerAdapter) artPager.getAdapter()).moveItem(from, to);
        showPagerItem(playing);
        updateQueueCount();
    }

    /**
     * A count of zero shows a toast and queues nothing. Otherwise the songs' ids are appended to
     * the queue, and a null id array is skipped.
     */
    public final void enqueueSongs(int selectedCount, List<Song> songs) {
        if (selectedCount == 0) {
            ToastUtils.show(this, "Please select atLeast one Song", Toast.LENGTH_LONG);
        } else {
            long[] ids = MusicHelper.getSongIds(this, songs);
            if (ids != null) {
                MusicUtils.addToQueue(getMusicService(), this, ids);
            }
        }
    }

    public final void showPlaylistDialog(List<Song> songs) {
        PlaylistUtils.addToPlaylist(this, MusicHelper.getSongIds(this, songs));
    }

    /**
     * A count of zero shows a toast. Otherwise the ids go to queueIds with the given action and
     * start position, and a null id array is skipped.
     */
    public final void playAlbumSongs(int selectedCount, List<Song> songs,
                                     int position, int action) {

        if (selectedCount == 0) {
            ToastUtils.show(this, "Please select atLeast one Album", Toast.LENGTH_LONG);
        } else {
            long[] ids = MusicHelper.getSongIds(this, songs);

            if (ids != null) {
                MusicUtils.queueIds(getMusicService(), ids, action, position);
            }
        }
    }

    /**
     * A double tap on a queue row runs the action stored in gesture slot 4.
     */
    public final void performQueueItemAction(final int position) {
        performGestureAction(Prefs.of(this).getGestureAction(4), position);
    }

    /**
     * Action codes: 0 removes the row, 1 moves it to play next, 2 adds its song to a playlist, 3
     * moves it to the end. Any other code is ignored.
     */
    private void performGestureAction(int action, int position) {
        switch (action) {
            case 0:
                removeFromQueue(position);
                break;
            case 1:
                int current = MusicUtils.getQueuePosition(getMusicService());
                if (position != current) {
                    // The target depends on the side. A row after the current one goes to current
                    // + 1; a row before it goes to current, because taking it out moves the
                    // current track up by one. With current 4, row 7 moves to 5, and row 2 moves
                    // to 4 right after the current song, now at 3.
                    int newPosition = position > current ? current + 1 : current;
                    onQueueItemMoved(queueAdapter.getItem(position),
                            position, newPosition);
                }
                break;
            case 2:
                // The row is rebound so a swiped row slides back into place, since this action
                // keeps the item in the queue.
                queueAdapter.notifyItemChanged(position);
                addToPlaylist(queueAdapter.getItem(position));
                break;
            case 3:
                if (position != MusicUtils.getQueuePosition(getMusicService())) {
                    // The target is the last index. The playing row is never moved this way.
                    int last = MusicUtils.getQueueCount(getMusicService()) - 1;
                    onQueueItemMoved(queueAdapter.getItem(position), position,
                            last);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Removes the row from the list (the adapter also receives the service) and the page at the
     * same index from the pager. Does nothing before bindViews or after onDestroy, while
     * queueAdapter is null.
     */
    void removeFromQueue(int position) {
        if (queueAdapter != null) {
            queueAdapter.removeAt(position, getMusicService());
            if (artPager.getAdapter() != null) {
                ((AlbumArtPagerAdapter) artPager.getAdapter()).removeItem(position);
            }

            // The last removal ends in onQueueEmpty, which hides the panel and stops the service.
            // Otherwise only the count label changes.
            if (queueAdapter.getItemCount() == 0) {
                onQueueEmpty();
            } else {
                updateQueueCount();
            }
        }
    }

    /**
     * A swipe on a queue row runs the action stored in gesture slot 5.
     */
    public final void performQueueSwipeAction(int position) {
        performGestureAction(Prefs.of(this).getGestureAction(5), position);
    }

    /** A tap on a queue row plays that row. */
    final void onTapAction(int position) {
        setQueuePosition(position);
    }

    /** A double tap on a queue row runs the configured queue item action (slot 4). */
    final void onDoubleTapAction(int position) {
        performQueueItemAction(position);
    }

    /** The queue's playing row gets the overlay colour of the player header. */
    final void bindQueueHeader(View view) {
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_little));
    }

    /** Queue action 2 leaves the row in place and adds its song to a playlist. */
    private void addToPlaylist(Song song) {
        PlaylistUtils.addToPlaylist(this, song.getId());
    }

    /**
     * Re-reads slots 0 to 3 whenever one of the four gesture preferences changes.
     */
    private void loadGestureActions() {
        gestureActions[0] = Prefs.of(this).getGestureAction(0);
        gestureActions[1] = Prefs.of(this).getGestureAction(1);
        gestureActions[2] = Prefs.of(this).getGestureAction(2);
        gestureActions[3] = Prefs.of(this).getGestureAction(3);
    }

    /**
     * Applies all styling that depends on the theme. bindViews calls it once after wiring the
     * views.
     */
    public final void refreshAppearance() {
        applyBackgroundColors();
        applyMiniBackground();
        applyTextColors();
        // mutate gives the play button its own drawable state, so the filter does not tint other
        // views sharing that drawable.
        playButton.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(ThemeColors.current().getTextColor(), PorterDuff.Mode.MULTIPLY));
        songProgress.setBackgroundColor(ThemeColors.current().getTextColor());
        updateShuffleButton(MusicUtils.getShuffleMode(getMusicService()));
        updateRepeatButton(MusicUtils.getRepeatMode(getMusicService()));
        applySeekbarThumb();
        applyKeepScreenOn();
        // From Lollipop the volume progress takes a tint list; older versions get a SRC_ATOP
        // colour filter of the same colour.
        if (DeviceUtils.isMaterial()) {
            volumeSeekBar.setProgressTintList(ColorStateList.valueOf(ThemeColors.current().getTextColor()));
        } else {
            volumeSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ThemeColors.current().getTextColor(), PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * Mode 1 uses a tinted theme background with white mini labels and refreshes the palette. Mode
     * 2 uses black or white and matches the navigation bar. Mode 0 waits for art colours in
     * applyArtworkColors.
     */
    public final void applyMiniBackground() {
        int color = ThemeColors.current().getBackgroundColor();
        switch (miniBackgroundMode) {
            case 1:
                ImageUtils.setBackgroundTint(this, backgroundView, color);
                miniTitleView.setTextColor(ContextCompat.getColor(this,
                        R.color.material_white));
                miniArtistView.setTextColor(ContextCompat.getColor(this,
                        R.color.white));
                refreshPalette();
                break;
            case 2:
                int background = ContextCompat.getColor(this,
                        isDarkTheme() ? R.color.material_black : R.color.material_white);
                backgroundView.setBackgroundColor(background);
                setTextColors(ThemeColors.current().getTextColor(), miniTitleView, miniArtistView);
                applyNavBarColor(background);
                break;
            default:
                break;
        }
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on this window from keep_screen_on (default off).
     */
    private void applyKeepScreenOn() {
        if (Prefs.of(this).getBoolean("keep_screen_on",
                false)) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Hides the slider thumb only when show_seekbar_thumb is off. Does nothing before bindViews
     * creates songProgress.
     */
    private void applySeekbarThumb() {
        if (songProgress != null) {
            if (!Prefs.of(this).getBoolean(
                    "show_seekbar_thumb", true)) {
                songProgress.setThumbVisibility(View.GONE);
            } else {
                songProgress.setThumbVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drawer rows by index: 1 personalized, 2 player, 3 browse, 4 an external editor app, 5
     * settings, 6 equalizer, 7 pro upgrade, 8 sleep timer, 9 share the app, 10 rate it, 11 the
     * developer's apps, 12 feedback mail.
     */
    @Override
    public void onNavigationItemSelected(int position) {
        switch (position) {
            case 1:
                FragmentUtils.showFragment(this, new PersonalizedFragment());
                break;
            case 2:
                // The player opens only with a non-empty queue. A hidden panel is shown first and
                // then expanded; an empty queue gets a toast instead.
                if (MusicUtils.getQueueCount(getMusicService()) > 0) {
                    if (slidingPanel != null && slidingPanel.isPanelHidden()) {
                        showPanel();
                    }
                    expandPanel();
                    break;
                }
                ToastUtils.show(this,
                        R.string.nothing_is_playing_or_queued_play_songs_to_see_this,
                        Toast.LENGTH_LONG);
                break;
            case 3:
                FragmentUtils.showFragment(this, new BrowseFragment());
                break;
            case 4: {
                // getPackageInfo tests whether the app is installed. If it is, its launch intent
                // is used, or an intent with its package name as action when it has none. If it is
                // missing, NameNotFoundException leads to its store page.
                PackageManager packageManager = getPackageManager();
                try {
                    packageManager.getPackageInfo("com.example.tageditor", PackageManager.GET_ACTIVITIES);
                    Intent launchIntent = getPackageManager()
                            .getLaunchIntentForPackage("com.example.tageditor");
                    try {
                        if (launchIntent != null) {
                            ActivityUtils.startActivitySafely(this, launchIntent, R.string.no_app_found);
                            break;
                        }
                        ActivityUtils.startActivitySafely(this, new Intent("com.example.tageditor"),
                                R.string.no_app_found);
                        break;
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "Error launching app", Toast.LENGTH_SHORT).show();
                        break;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.example.tageditor"));
                    ActivityUtils.startActivitySafely(this, intent, R.string.no_app_found);
                    break;
                }
            }
            case 5:
                ActivityUtils.startActivitySafely(this, new Intent(this, SettingsActivity.class),
                        R.string.no_app_found);
                break;
            case 6:
                ActivityUtils.openEqualizer(this);
                break;
            case 7: {
                // Pro users only get a toast; everyone else is sent to the store page for
                // pro_package_name.
                if (Prefs.of(this).isPro()) {
                    Toast.makeText(this, R.string.appturbo_popup, Toast.LENGTH_LONG).show();
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id="
                        + getString(R.string.pro_package_name)));
                ActivityUtils.startActivitySafely(this, intent, R.string.no_app_found);
                break;
            }
            case 8:
                showSleepTimerDialog();
                break;
            case 9: {
                String packageName = getPackageName();
                String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
                // The share text is built from the app's label and its package name, which the
                // format string uses twice.
                String text = String.format(getString(R.string.recommend_download_app),
                        appName, packageName, packageName);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent,
                        getResources().getString(R.string.share_via)));
                break;
            }
            case 10: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                ActivityUtils.startActivitySafely(this, intent, R.string.no_app_found);
                break;
            }
            case 11: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:"
                        + getString(R.string.dev_name)));
                ActivityUtils.startActivitySafely(this, intent, R.string.no_app_found);
                break;
            }
            case 12: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{getString(R.string.dev_email)});
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.feedback_player));
                intent.setType("text/html");
                // The mail chooser is started with FLAG_ACTIVITY_NEW_TASK through
                // startActivitySafely.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivitySafely(this, Intent.createChooser(intent, "Send mail"),
                        R.string.no_app_found);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The tint manager is created on first use. Alpha 0 makes the status bar tint transparent and
     * 255 fully opaque.
     */
    public final void setStatusBarAlpha(int alpha) {
        if (statusBarTintManager == null) {
            statusBarTintManager = new SystemBarTintManager(this);
        }
        statusBarTintManager.setStatusBarAlpha(alpha);
    }

    /**
     * Must run before showPanel, syncPanel or onClick use slidingPanel, since those do not check
     * it for null.
     */
    public final void setupPanel() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public final void onPanelSlide(View panel, float slideOffset) {
                Log.i("PlayQueueActivity", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public final void onPanelExpanded(View panel) {
                Log.i("PlayQueueActivity", "onPanelExpanded");
                // Expanded: the status bar is cleared, the playlist button is tinted with the
                // primary colour only while the queue shows, and the title view becomes the drag
                // handle.
                setStatusBarAlpha(0);
                if (queueContainer.getVisibility() == View.VISIBLE) {
                    setButtonIcon(playlistButton, R.drawable.btn_playlist,
                            new PorterDuffColorFilter(getPrimaryColor(), PorterDuff.Mode.MULTIPLY));
                } else {
                    resetPlaylistButton(playlistButton);
                }
                slidingPanel.setDragView(panelTitleView);
            }

            @Override
            public final void onPanelCollapsed(View panel) {
                Log.i("PlayQueueActivity", "onPanelCollapsed");
                // Collapsed: the status bar is fully tinted again, and the mini bar's drag view
                // becomes the drag handle once more.
                setStatusBarAlpha(255);
                slidingPanel.setDragView(dragView);
            }

            @Override
            public final void onPanelAnchored(View panel) {
                Log.i("PlayQueueActivity", "onPanelAnchored");
            }

            @Override
            public final void onPanelHidden(View panel) {
                Log.i("PlayQueueActivity", "onPanelHidden");
            }
        });
    }

    /**
     * Needs the layout inflated; it finds the drawer fragment and sets it up with the given icons
     * and titles.
     */
    public void setupDrawer(int[] icons, String[] titles) {
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setUp((DrawerLayout) findViewById(R.id.drawer_layout), icons, titles);
    }

    /**
     * Runs the stored action for a slot: 0 toggles lyrics, 1 rating, 2 favourite, 3 adds the track
     * to a playlist, 4 collapses the panel, 5 toggles the queue, 6 play/pause, 7 equalizer, 8
     * sleep timer, 9 settings, 10 share. Unknown codes do nothing.
     */
    private void runGestureAction(int index) {
        switch (gestureActions[index]) {
            case 0:
                if (lyricsScroll.getVisibility() != View.VISIBLE) {
                    loadLyrics();
                    break;
                }
                hideLyrics();
                break;
            case 1:
                if (ratingContainer.getVisibility() != View.VISIBLE) {
                    loadRating();
                    break;
                }
                ratingContainer.setVisibility(View.INVISIBLE);
                break;
            case 2:
                MusicUtils.toggleFavorite(getMusicService());
                break;
            case 3:
                PlaylistUtils.addToPlaylist(this, MusicUtils.getSongId(getMusicService()));
                break;
            case 4:
                if (slidingPanel != null && slidingPanel.isPanelExpanded()) {
                    slidingPanel.collapsePanel();
                }
                break;
            case 5:
                togglePlaylist();
                break;
            case 6:
                togglePlayback();
                break;
            case 7:
                ActivityUtils.openEqualizer(this);
                break;
            case 8:
                showSleepTimerDialog();
                break;
            case 9:
                // CLEAR_TOP together with SINGLE_TOP reuses a settings screen already in the task
                // instead of stacking another one.
                startActivity(new Intent(this, SettingsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case 10:
                shareQueue();
                break;
            default:
                break;
        }
    }

    /**
     * Seeds sixteen named presets, but only when the table is empty, so later calls add nothing.
     * Each preset has seven integer levels, and "Flat" uses the same level for all of them. The
     * check cursor is closed before inserting; an exception stops the remaining inserts and is
     * only logged.
     */
    public static void addDefaultEqPresets(EqualizerDatabase database) {
        boolean hasPresets = false;
        Cursor cursor = database.getPresetsCursor();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                hasPresets = true;
            }
            cursor.close();
        }
        if (!hasPresets) {
            try {
                database.addPreset("Flat", 16, 16, 16, 16, 16, 16, 16);
                database.addPreset("Bass Only", 31, 31, 31, 0, 0, 0, 31);
                database.addPreset("Treble Only", 0, 0, 0, 31, 31, 31, 0);
                database.addPreset("Rock", 16, 18, 16, 17, 19, 20, 22);
                database.addPreset("Grunge", 13, 16, 18, 19, 20, 17, 13);
                database.addPreset("Metal", 12, 16, 16, 16, 20, 24, 16);
                database.addPreset("Dance", 14, 18, 20, 17, 16, 20, 23);
                database.addPreset("Country", 16, 16, 18, 20, 17, 19, 20);
                database.addPreset("Jazz", 16, 16, 18, 18, 18, 16, 20);
                database.addPreset("Speech", 14, 16, 17, 14, 13, 15, 16);
                database.addPreset("Classical", 16, 18, 18, 16, 16, 17, 18);
                database.addPreset("Blues", 16, 18, 19, 20, 17, 18, 16);
                database.addPreset("Opera", 16, 17, 19, 20, 16, 24, 18);
                database.addPreset("Swing", 15, 16, 18, 20, 18, 17, 16);
                database.addPreset("Acoustic", 17, 18, 16, 19, 17, 17, 14);
                database.addPreset("New Age", 16, 19, 15, 18, 16, 16, 18);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * applyTheme runs ahead of setupLayout. The handler is created before onServiceConnected can
     * schedule ticks. Preferences are cached into fields, and the receiver is registered last for
     * the five actions QueueReceiver handles; onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        setupLayout();
        uiHandler = new UiHandler(this);
        themeMode = Prefs.of(this).getInt("background");
        miniBackgroundMode = Prefs.of(this).getMiniBackgroundMode();
        headerBelowToolbar = Prefs.of(this).getFlag("album_art_below_toolbar");
        useArtistImage = Prefs.of(this).getUseArtistImage();
        showEqualizer = Prefs.of(this).getShowEq();
        showSleepTimer = Prefs.of(this).getShowSleepTimer();
        initPlaybackHelper();
        queueReceiver = new QueueReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("MusicService.QUEUE_CHANGED");
        filter.addAction("MusicService.MODE_CHANGED");
        filter.addAction("MusicService.META_CHANGED");
        filter.addAction("MusicService.PLAYSTATE_CHANGED");
        filter.addAction("volume_change");
        registerReceiver(queueReceiver, filter);
    }

    /**
     * The search view takes this component's searchable configuration, shows a submit button, and
     * passes queries to SearchQueryListener together with the menu item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE))
                .getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchQueryListener(this, searchItem));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only rate and play-all are handled here; every other id goes to the superclass, whose answer
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_rate:
                AppRater.showRateDialog(this, getString(R.string.dev_email));
                break;
            case R.id.playall:
                playAll();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Redraws the drawer list and its album art, if the drawer and its adapter exist.
     */
    public final void refreshDrawer() {
        if (navigationDrawer != null) {
            if (navigationDrawer.adapter != null) {
                navigationDrawer.adapter.notifyDataSetChanged();
            }
            navigationDrawer.refreshAlbumArt();
        }
    }

    /**
     * Expands only a panel that exists and is not already expanded.
     */
    public final void expandPanel() {
        if (slidingPanel != null && !slidingPanel.isPanelExpanded())
            slidingPanel.expandPanel();
    }

    /**
     * With delay true, the expansion is posted to this thread's looper so it runs after the
     * current work, and only if music is playing by then. With false nothing happens.
     */
    public final void expandPanelDelayed(boolean delay) {
        if (delay) {
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (slidingPanel != null && !slidingPanel.isPanelExpanded()) {
                        if (MusicUtils.isPlaying(getMusicService())) {
                            slidingPanel.expandPanel();
                        }
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            });
        }
    }

    /**
     * Queues every song id MusicHelper returns, with action 0 and start position 0.
     */
    public final void playAll() {
        long[] ids = MusicHelper.getAllSongIds(this);
        MusicUtils.queueIds(getMusicService(), ids, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Builds the playback helper only if there is none yet.
     */
    @Override
    public final void ensurePlaybackHelper() {
        if (playbackHelper == null) {
            initPlaybackHelper();
        }
    }

    /**
     * A RemoteException is ignored, so the change is lost silently if the call fails.
     */
    final void setQueuePosition(final int position) {
        IMusicService service = getMusicService();
        if (service != null) {
            try {
                service.setQueuePosition(position);
            } catch (RemoteException e) {

            }
        }
    }

    /**
     * Cancels any drag in progress, so a drag does not carry on while the activity is paused.
     */
    @Override
    protected void onPause() {
        if (dragDropManager != null) {
            dragDropManager.cancelDrag();
        }
        super.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * setIntent makes getIntent return this newest intent, which the restart paths in
     * onSharedPreferenceChanged relaunch. The playback helper is then rebuilt.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        initPlaybackHelper();
    }


    /**
     * Teardown order: stop the tick, unregister the receiver, release the drag, swipe and guard
     * managers, detach animator and adapter from the list, then release the chain of wrapped
     * adapters.
     */
    @Override
    protected void onDestroy() {

        uiHandler.removeMessages(1);
        unregisterReceiver(queueReceiver);
        queueReceiver = null;

        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }

        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }

        if (touchGuardManager != null) {
            touchGuardManager.release();
            touchGuardManager = null;
        }

        if (queueRecycler != null) {
            queueRecycler.setItemAnimator(null);
            queueRecycler.setAdapter(null);
            queueRecycler = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        queueAdapter = null;
        super.onDestroy();
    }

    /**
     * Each key gets its own reaction. Appearance keys are reapplied here, structural ones restart
     * the activity, list keys broadcast refresh intents, and playback keys go to the service under
     * the same key with the preference's current value.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        switch (key) {
            case "tinted_navigation_bar":
                refreshPalette();
                break;
            case "tinted_status_bar":
                // Before KitKat the activity is recreated. Newer versions finish it and start the
                // current intent again.
                if (DeviceUtils.isPreKitKat()) {
                    recreate();
                } else {
                    Intent myIntent = getIntent();
                    finish();
                    ActivityUtils.startActivitySafely(this, myIntent, R.string.no_app_found);
                }
                break;
            case "base_theme":
                // Theme values are refreshed before the restart, so the new activity starts with
                // them.
                refreshBaseTheme();
                if (DeviceUtils.isPreKitKat()) {
                    recreate();
                } else {
                    Intent myIntent = getIntent();
                    finish();
                    ActivityUtils.startActivitySafely(this, myIntent, R.string.no_app_found);
                }
                break;
            case "show_seekbar_thumb":
                applySeekbarThumb();
                break;
            case "keep_screen_on":
                applyKeepScreenOn();
                break;
            case "prefer_embedded":
                // META_CHANGED reaches QueueReceiver, which reloads track info and art with the
                // changed source setting.
                sendBroadcast(new Intent("MusicService.META_CHANGED"));
                break;
            case "background":
                refreshTheme();
                break;
            case "mini_background":
                // Mode 0 takes its colours from the art, so the art is reloaded before the mini
                // background is applied.
                miniBackgroundMode = Prefs.of(this).getMiniBackgroundMode();
                switch (miniBackgroundMode) {
                    case 0:
                        loadAlbumArt();
                        break;
                    default:
                        break;
                }
                applyMiniBackground();
                break;
            case "show_top_rated":
                sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_INTENT"));
                break;
            case "choose_tab":
                if (DeviceUtils.isPreKitKat()) {
                    recreate();
                } else {
                    Intent myIntent = getIntent();
                    finish();
                    ActivityUtils.startActivitySafely(this, myIntent, R.string.no_app_found);
                }
                break;
            case "show_all_audio":
            case "use_muted_color":
                // Both keys share one player.refresh broadcast with the card extra set to true.
                sendBroadcast(new Intent("player.refresh").putExtra("card",
                        true));
                break;
            case "stop_after_each_song":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getStopAfterEachSong());
                break;
            case "pause_on_scroll":
                sendBroadcast(
                        new Intent("Main1.LIST_CHANGED").putExtra("scroll", true));
                break;
            case "letter_placeholder":
                ArtworkLoader.getInstance(this)
                        .setLetterPlaceholder(
                                Prefs.of(this).getLetterPlaceholder());
                break;
            case "single_tap":
            case "double_tap":
            case "top_to_bottom":
            case "bottom_to_top":
                // The four gesture keys all reload the same slot array.
                loadGestureActions();
                break;
            case "pause_on_phone_call":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getPauseOnPhoneCall());
                break;
            case "use_artist_image_playing_view":
                // Changing the playing-view artist image reloads both the art and the queue, so
                // the pager images follow.
                useArtistImage = Prefs.of(this).getUseArtistImage();
                loadAlbumArt();
                loadQueue();
                break;
            case "use_artist_image_lock_screen":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getArtistImageLockScreen());
                break;
            case "tint_notification":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getTintNotification());
                break;
            case "resume_after_phone_call":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getResumeAfterCall());
                break;
            case "ignore_other_apps":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getIgnoreOtherApps());
                break;
            case "blur_album_art_lock_screen":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getBlurLockScreen());
                break;
            case "blur_album_art_widget":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getBlurWidget());
                break;
            case "use_artist_image_widget":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getArtistImageWidget());
                break;
            case "show_volume_controls":
                updateVolumeControls();
                break;
            case "show_eq":
                showEqualizer = Prefs.of(this).getShowEq();
                break;
            case "show_sleep_timer":
                showSleepTimer = Prefs.of(this).getShowSleepTimer();
                break;
            case "enable_lockscreen":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getEnableLockscreen());
                break;
            case "lock_screen_album_art":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getLockScreenAlbumArt());
                break;
            case "pause_on_disconnect":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getPauseOnDisconnect());
                break;
            case "obey_headset":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getObeyHeadset());
                break;
            case "pause_on_focus_lost":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getPauseOnFocusLost());
                break;
            case "high_priority_mode":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getBoolean("high_priority_mode",
                                true));
                break;
            case "resume_on_connect":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getResumeOnConnect());
                break;
            case "pause_on_bluetooth_disconnect":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getBoolean("pause_on_bluetooth_disconnect",
                                true));
                break;
            case "flip_to_pause":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getFlipToPause());
                break;
            case "shake":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getShake());
                break;
            case "support_plugin":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getSupportPlugin());
                break;
            case "previous":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getPrevious());
                break;
            case "cross_fade":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getCrossFade());
                break;
            case "cross_fade_songs":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getCrossFadeSongs());
                break;
            case "margin_album_art":
                updateAlbumArtMargin();
                break;
            case "album_art_below_toolbar":
                headerBelowToolbar = Prefs.of(this).getFlag("album_art_below_toolbar");
                refreshTheme();
                break;
            case "play_random":
                // Random play is sent as on only for pro users with play_random set.
                Prefs prefs = Prefs.of(this);
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        prefs.isPro()
                                && prefs.getBoolean("play_random",
                                false));
                break;
            case "cross_fade_duration":
                // The crossfade duration is sent as a string, defaulting to "1000".
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getString("cross_fade_duration",
                                "1000"));
                break;
            case "single_press":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getSinglePress());
                break;
            case "triple_press":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getTriplePress());
                break;
            case "double_press":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getDoublePress());
                break;
            case "gapless":
                // The preference key for gapless is taken from ThemeUtils.getGaplessKey, while the
                // service receives it under "gapless".
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getInt(
                                ThemeUtils.getGaplessKey()));
                break;
            case "show_extra_info":
                // Visibility is applied first, then the label is refilled from the current file.
                updateExtraInfoVisibility();
                updateFileInfo();
                break;
            case "hide_small_artist":
                broadcastAction("refresh_artist");
                break;
            case "hide_short_tracks":
                broadcastAction("refresh_track");
                break;
            case "hide_unknown_artist":
                broadcastAction("refresh_artist");
                break;
            case "show_empty_genre":
                broadcastAction("refresh_genre");
                break;
            case "show_total_tracks":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getShowTotalTracks());
                break;
            case "service_timeout":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getServiceTimeout());
                break;
            case "flip_threshold":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getFlipThreshold());
                break;
            case "headset_connect_volume":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getHeadsetVolume());
                break;
            case "shake_threshold":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getShakeThreshold());
                break;
            case "previous_track_button":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getPrevTrackButton());
                break;
            case "invert_notification":
                MusicUtils.setPlaybackOption(getMusicService(), key,
                        Prefs.of(this).getInvertNotification());
                break;
            default:
                break;
        }
    }

    /**
     * Sends a bare broadcast with only the given action.
     */
    private void broadcastAction(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * Clears the list and the service queue, restarts the tick, hides the panel, resets the drawer
     * header and shows a toast. Unlike onQueueEmpty it does not stop the service, and a
     * RemoteException is ignored.
     */
    protected final void clearQueue() {
        if (queueAdapter != null) {
            queueAdapter.clear();
        }
        IMusicService service = getMusicService();
        if (service != null) {
            try {
                service.clearQueue();
            } catch (RemoteException e) {

            }
        }
        scheduleProgressUpdate(1);
        hidePanel();
        if (navigationDrawer != null) {
            navigationDrawer.resetHeader();
        }
        ToastUtils.show(this, R.string.queue_cleared_successfully, Toast.LENGTH_LONG);
    }

    /**
     * Runs when the queue runs out. The tick is restarted so the display refreshes, the panel
     * hides, the drawer header resets, and the service is stopped; a RemoteException is ignored.
     */
    protected final void onQueueEmpty() {
        scheduleProgressUpdate(1);
        hidePanel();
        if (navigationDrawer != null) {
            navigationDrawer.resetHeader();
        }
        IMusicService service = getMusicService();
        if (service != null) {
            try {
                service.stop();
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Shares the current track's title, artist and file path through showShareDialog.
     */
    private void shareQueue() {

        showShareDialog(MusicUtils.getTitle(getMusicService()),
                MusicUtils.getArtist(getMusicService()), MusicUtils.getPath(getMusicService()));
    }

    /**
     * A null or empty list is ignored. Otherwise the collected ids go to queueIds with pos and 0
     * as its last two arguments.
     */
    public final void playSongsAt(List<Song> songs, int pos) {

        if (songs != null && songs.size() != 0) {
            long[] ids = MusicHelper.collectSongIds(songs);
            MusicUtils.queueIds(getMusicService(), ids, pos, 0);
        }
    }

    /**
     * If the chosen song is already current it is not queued again: playback starts if paused and
     * the panel expands. Otherwise the list is queued with action 0 at the given position.
     */
    public final void playSongsFrom(int position, List<Song> songs, long id) {

        if (songs == null || songs.size() == 0) {
            return;
        }
        if (MusicUtils.getSongId(getMusicService()) == id) {
            if (MusicUtils.isPlaying(getMusicService())) {
                expandPanel();
            } else {
                MusicUtils.startPlayback(getMusicService());
                expandPanel();
            }

        } else {
            long[] ids = MusicHelper.collectSongIds(songs);
            if (ids != null) {
                MusicUtils.queueIds(getMusicService(), ids, 0, position);
            }
        }
    }

    /**
     * A null or empty list is ignored, and so is a null id array.
     */
    protected final void enqueueSongsNext(int position, List<Song> songs,
                                          int action) {
        if (songs == null || songs.size() == 0) {
            return;
        }
        long[] ids = MusicHelper.collectSongIds(songs);
        if (ids != null) {
            MusicUtils.queueIds(getMusicService(), ids, action, position);

        }
    }

    /**
     * Only the lyrics are hidden; the queue keeps whatever visibility it had.
     */
    private void hideLyrics() {
        lyricsScroll.setVisibility(View.INVISIBLE);
    }

    /**
     * Menu entries reflect current state. Lyrics show/hide and favourite add/remove switch with
     * state, and equalizer and sleep timer appear by the cached preferences. Item ids are the
     * string resource ids that the click switch matches.
     */
    public void showPlayViewPopup(View btn) {
        PopupMenu popup = new PopupMenu(this, btn);
        if (lyricsScroll.getVisibility() == View.INVISIBLE
                || lyricsScroll.getVisibility() == View.GONE) {
            popup.getMenu().add(0, R.string.show_embedded_lyrics, 1,
                    R.string.show_embedded_lyrics);
        } else {
            popup.getMenu().add(0, R.string.hide_embedded_lyrics, 1,
                    R.string.hide_embedded_lyrics);
        }
        if (!MusicUtils.isFavorite(getMusicService())) {
            popup.getMenu().add(0, R.string.menu_add_to_favourite, 1,
                    R.string.menu_add_to_favourite);
        } else {
            popup.getMenu().add(0, R.string.menu_remove_from_favourite, 1,
                    R.string.menu_remove_from_favourite);
        }
        if(showEqualizer) {
            popup.getMenu().add(0, R.string.equalizer, 1,
                    R.string.equalizer);
        }
        if(showSleepTimer) {
            popup.getMenu().add(0, R.string.sleep_timer, 1,
                    R.string.sleep_timer);
        }
        popup.getMenu().add(0, R.string.share, 1,
                R.string.share);
        popup.getMenu().add(0, R.string.add_to_playlist, 1,
                R.string.add_to_playlist);
        popup.getMenu().add(0, R.string.search_youtube, 1,
                R.string.search_youtube);
        popup.getMenu().add(0, R.string.go_album, 1,
                R.string.go_album);
        popup.getMenu().add(0, R.string.go_artist, 1,
                R.string.go_artist);
        popup.getMenu().add(0, R.string.clear_queue, 1,
                R.string.clear_queue);
        popup.getMenu().add(0, R.string.save_queue, 1,
                R.string.save_queue);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                // With no service connected, every choice only shows a toast.
                if (musicService == null) {
                    ToastUtils.show(PlayQueueActivity.this,
                            R.string.no_songs_to_show_options,
                            Toast.LENGTH_LONG);
                } else {
                    switch (item.getItemId()) {
                        case R.string.add_to_playlist:
                            PlaylistUtils.addToPlaylist(
                                    PlayQueueActivity.this,
                                    MusicUtils
                                            .getSongId(getMusicService()));
                            break;
                        case R.string.clear_queue:
                            clearQueue();
                            break;
                        case R.string.equalizer:
                            ActivityUtils.openEqualizer(PlayQueueActivity.this);
                            break;
                        case R.string.go_album:
                            browseTracks(
                                    MusicUtils.getAlbumId(getMusicService()),
                                    MusicUtils.getAlbum(getMusicService()),
                                    MusicUtils.getArtist(getMusicService()));
                            break;
                        case R.string.go_artist:
                            browseAlbums(
                                    MusicUtils.getArtistId(getMusicService()),
                                    MusicUtils.getArtist(getMusicService()));
                            break;
                        case R.string.hide_embedded_lyrics:
                            hideLyrics();
                            break;
                        // Both favourite entries toggle; which label appeared depended on the
                        // state when the menu was built.
                        case R.string.menu_add_to_favourite:
                            MusicUtils.toggleFavorite(getMusicService());
                            break;
                        case R.string.menu_remove_from_favourite:
                            MusicUtils.toggleFavorite(getMusicService());
                            break;
                        case R.string.save_queue:
                            PlaylistUtils.addToPlaylist(PlayQueueActivity.this,
                                    MusicUtils
                                            .getQueueSnapshot(getMusicService()));
                            break;
                        // First tries the YouTube app's search with the track title. If building
                        // or starting that intent throws, a web search with the URL-encoded title
                        // is opened instead.
                        case R.string.search_youtube: {
                            PlayQueueActivity activity = PlayQueueActivity.this;
                            String title = MusicUtils.getTitle(getMusicService());
                            try {
                                Intent intent = new Intent(Intent.ACTION_SEARCH);
                                intent.setPackage("com.google.android.youtube");
                                intent.putExtra(SearchManager.QUERY, title);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ActivityUtils.startActivitySafely(activity, intent,
                                        R.string.no_app_found);
                                break;
                            } catch (Exception e) {
                                ActivityUtils.startActivitySafely(activity,
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(title))),
                                        R.string.no_app_found);
                                break;
                            }
                        }
                        case R.string.share:
                            shareQueue();
                            break;
                        case R.string.show_embedded_lyrics:
                            loadLyrics();
                            break;
                        case R.string.sleep_timer:
                            showSleepTimerDialog();
                            break;
                        default:
                            break;
                    }
                }
                // Returning false means the click is not reported as consumed.
                return false;
            }
        });

    }

    /**
     * Loader 40 is created with initLoader the first time and restarted afterwards, so a new
     * track's lyrics are loaded instead of the cached ones.
     */
    protected final void loadLyrics() {
        if (getSupportLoaderManager().getLoader(40) == null) {
            getSupportLoaderManager().initLoader(40, null,
                    new LyricsLoaderCallbacks());
        } else {
            getSupportLoaderManager().restartLoader(40, null,
                    new LyricsLoaderCallbacks());
        }
    }

    /**
     * Shows the sleep timer dialog under the fragment tag "Diag".
     */
    public final void showSleepTimerDialog() {
        DialogUtils.showDialog(this, new SleepTimerDialog(), "Diag");
    }

    /**
     * Every click is ignored while the service is disconnected.
     */
    @Override
    public void onClick(View v) {

        if (musicService == null) {
            return;
        }

        switch (v.getId()) {

            case R.id.btnShuffle:
                IMusicService service = getMusicService();
                if (service != null) {
                    try {
                        // Toggles shuffle: 0 becomes 1, any other value becomes 0.
                        service.setShuffleMode(service.getShuffleMode() == 0 ? 1 : 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btnPrevious:
                MusicUtils.previousTrack(getMusicService());
                break;
            case R.id.btnPlay:
            case R.id.mini_btnPlay:
                togglePlayback();
                break;
            case R.id.btnNext:
                MusicUtils.nextTrack(getMusicService());
                break;
            case R.id.btnRepeat:

                service = getMusicService();
                if (service != null) {
                    try {
                        // Cycles repeat 0, 1, 2 and back to 0 through the remainder after dividing
                        // by 3.
                        service.setRepeatMode((service.getRepeatMode() + 1) % 3);
                    } catch (RemoteException ignored) {

                    }
                }
                break;
            case R.id.img_volume_down:
                // Steps are a tenth of the maximum (integer division), clamped to the range. With
                // max 100, progress 95 plus 10 is clamped to 100, and progress 3 minus 10 is
                // clamped to 0.
                int max = volumeSeekBar.getMax();
                int volume = volumeSeekBar.getProgress() - max / 10;
                setVolume(volume < 0 ? 0 : volume, max);
                break;
            case R.id.img_volume_up:
                max = volumeSeekBar.getMax();
                volume = volumeSeekBar.getProgress() + max / 10;
                setVolume(volume > max ? max : volume, max);
                break;
            case R.id.songimage:
                togglePlaylist();
                break;
            case R.id.back_arrow:
                if (slidingPanel.isPanelExpanded()) {
                    slidingPanel.collapsePanel();
                }

                break;
            case R.id.btnPlaylist:
                // With the panel collapsed the button acts as play/pause; with it expanded it
                // toggles the queue.
                boolean showPlaylist = !slidingPanel.isPanelExpanded();
                if (!showPlaylist) {
                    togglePlaylist();
                } else {
                    togglePlayback();
                }
                break;
            case R.id.playoption:
                // The play-view menu opens only while the panel is expanded.
                if (slidingPanel.isPanelExpanded())
                    showPlayViewPopup(v);
                break;
            case R.id.drag1:
                expandPanel();
                break;
            default:
                break;
        }

    }

    /**
     * Applies the volume to the system stream or the player, following useSystemVolume, then moves
     * the bar. That setProgress call is not a user change, so it does not apply the volume twice.
     */
    private void setVolume(int volume, int max) {
        if (Prefs.of(this).useSystemVolume()) {
            setSystemVolume(volume, max);
        } else {
            MusicUtils.setVolumeFraction(getMusicService(), (float) volume / max);
        }
        volumeSeekBar.setProgress(volume);
    }


    /**
     * Scales the bar value to the stream's maximum and truncates, for example 50 of 100 on a
     * 15-step stream gives 7. Flag 0 sets it without showing any volume UI.
     */
    private void setSystemVolume(int volume, int max) {
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        volume = (int) ((float) volume / max * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        try {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Current over maximum music stream volume. If the AudioManager calls throw, full volume (1.0)
     * is reported.
     */
    private float getSystemVolumeRatio() {
        float ratio;
        try {
            AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
            int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            ratio = (float) current / max;
        } catch (Exception e) {
            com.b.a.a_2.a(e);
            ratio = 1.0F;
        }
        return ratio;
    }

    /**
     * A visible queue is hidden and the button untinted. A hidden queue is shown, the lyrics are
     * hidden and the button is tinted.
     */
    private void togglePlaylist() {
        if (queueContainer.getVisibility() != View.INVISIBLE
                && queueContainer.getVisibility() != View.GONE) {
            resetPlaylistButton(playlistButton);
            queueContainer.setVisibility(View.INVISIBLE);
        } else {
            queueContainer.setVisibility(View.VISIBLE);
            lyricsScroll.setVisibility(View.INVISIBLE);
            setButtonIcon(playlistButton, R.drawable.btn_playlist, new PorterDuffColorFilter(ThemeColors.current().getTextColor(), PorterDuff.Mode.MULTIPLY));
        }
    }

    /**
     * Loads the drawable from the resource and applies the filter to the button, so the same icon
     * can look active or inactive.
     */
    private void setButtonIcon(ImageButton button, int icon, PorterDuffColorFilter colorFilter) {
        Drawable vectorImg = ContextCompat.getDrawable(this, icon);
        button.setColorFilter(colorFilter);
        button.setImageDrawable(vectorImg);
    }

    /**
     * Exceptions from the service are ignored. The buttons are refreshed right away from the
     * service state, without waiting for the play-state broadcast.
     */
    private void togglePlayback() {
        final IMusicService service = getMusicService();
        if (service != null) {
            try {
                if (service.isPlaying()) {
                    service.pause();
                } else {
                    service.play();
                }
            } catch (Exception ignored) {
            }
        }

        updatePlayButton();

    }

    /**
     * The mini and main play buttons always show the same icon: pause while playing, play
     * otherwise.
     */
    public final void updatePlayButton() {

        if (MusicUtils.isPlaying(getMusicService())) {
            miniPlayButton.setImageResource(R.drawable.btn_pause_light);
            playButton.setImageResource(R.drawable.btn_pause_light);
        } else {
            miniPlayButton.setImageResource(R.drawable.btn_play_light);
            playButton.setImageResource(R.drawable.btn_play_light);
        }

    }

    /**
     * @param btn Button to reset
     */
    private static void resetPlaylistButton(final ImageButton btn) {
        // Clearing the filter undoes the tint that setButtonIcon applies.
        btn.setImageResource(R.drawable.btn_playlist);
        btn.clearColorFilter();
    }

    /**
     * The first icon is used when the theme is not dark and the second when it is. Any tint is
     * cleared so the off state looks plain.
     */
    private void setButtonIconPair(final ImageButton button, int lightThemeIcon,
                                   int darkThemeIcon) {
        if (!isDarkTheme()) {
            button.setImageResource(lightThemeIcon);
        } else {
            button.setImageResource(darkThemeIcon);
        }
        button.clearColorFilter();
    }

    /**
     * Back first collapses an expanded or anchored panel. Otherwise the default back handling
     * runs, and if it throws IllegalStateException the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (slidingPanel != null
                && (slidingPanel.isPanelExpanded() || slidingPanel
                .isPanelAnchored())) {
            slidingPanel.collapsePanel();
        } else {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                com.b.a.a_2.a(e);
                finish();
            }
        }
    }


    private void showPagerItem(int pos) {
        // Negative positions and the page already shown are skipped.
        if (pos >= 0 && pos != artPager.getCurrentItem()) {
            // detach the listener so the programmatic change is not taken as a swipe
            artPager.removeOnPageChangeListener(this);
            artPager.setCurrentItem(pos);
            artPager.addOnPageChangeListener(this);
        }

    }

    /**
     * Only ratings set by the user go to the service, and a RemoteException is ignored.
     */
    @Override
    public void onRatingChanged(final RatingBar ratingBar, float rating,
                                boolean fromUser) {

        if (fromUser) {
            IMusicService service = getMusicService();
            if(service != null) {
                try {
                    service.setRating(rating);
                } catch (RemoteException e) {

                }
            }
        }

    }

    /**
     * The menu key press is consumed on devices whose brand matches the checked string, so only
     * onKeyUp reacts to it there.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if ("LGE".equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * From KitKat, releasing the menu key opens the options menu on every device. Before KitKat
     * this happens only for the brand checked in onKeyDown.
     */
    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event) {
        if (!DeviceUtils.isPreKitKat()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    openOptionsMenu();
                    return true;
                }

            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if ("LGE".equalsIgnoreCase(Build.BRAND)) {
                    openOptionsMenu();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Slider moves seek directly while connected, through seekTo, which also refreshes the
     * display.
     */
    @Override
    public final void onValueChanged(int position) {
        // seek
        if (musicService != null) {
            seekTo(position);
        }
    }
}
