/*
 * Tests MainActivity's library tabs in Robolectric. tab() finds a loaded tab list by its adapter
 * class and, when needed, by its first row. The first test covers hiding short tracks, playing
 * from a tap, reloading on the "refresh_track" broadcast, and album and artist taps opening browse
 * screens. The second checks that the song row's playing mark moves to the next song and changes
 * when the play button is pressed.
 */
package com.zenrivo.stylemusicnokiax6.fragments;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;
import com.zenrivo.stylemusicnokiax6.activities.BrowseAlbumActivity;
import com.zenrivo.stylemusicnokiax6.activities.BrowseTrackActivity;
import com.zenrivo.stylemusicnokiax6.activities.MainActivity;
import com.zenrivo.stylemusicnokiax6.adapters.SongAdapter;
import com.zenrivo.stylemusicnokiax6.service.IMusicService;
import com.zenrivo.stylemusicnokiax6.ui.RowAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.await;
import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.count;
import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.row;
import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.tap;
import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class BrowseFragmentTest {

    /** The tab list whose adapter is of the class, or null before the library is loaded. */
    private static RecyclerView tab(MainActivity activity, Class<?> adapter, String firstRow) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.browse_pager);
        // Only pages the pager holds as children at that moment are searched.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) pager.getChildAt(i);
                // Requiring a row skips lists that have not loaded yet. The album and artist tabs
                // both use RowAdapter, so their first row tells them apart: "One" is the album,
                // "Ann" the artist.
                if (adapter.isInstance(list.getAdapter()) && count(list) > 0
                        && (firstRow == null || firstRow.equals(text(list, 0)))) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void libraryListsSongsWithoutShortTracksATapPlaysThemAndTabsOpenTheirSongs() throws Exception {
        TestHost.installMedia();
        long alpha = TestHost.addSong("Alpha", "Ann", "One", 120000);
        long beta = TestHost.addSong("Beta", "Ann", "One", 120000);
        // At 5000 ms, "Jingle" is the short track that hide_short_tracks should drop.
        TestHost.addSong("Jingle", "Ann", "One", 5000);
        // The preference is committed before MainActivity starts, so the first load already uses
        // it.
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit()
                .putBoolean("hide_short_tracks", true).commit();
        final MainActivity activity = TestHost.startMain().get();
        await(() -> tab(activity, SongAdapter.class, null) != null);
        final RecyclerView songs = tab(activity, SongAdapter.class, null);
        // Three songs were added, and "Jingle" is hidden, which leaves 2.
        assertEquals(2, count(songs));

        // Row 1 is "Beta". The queue holds only the listed songs in order, and playback starts on
        // the tapped one.
        tap(songs, 1);
        IMusicService service = activity.getMusicService();
        assertArrayEquals(new long[]{alpha, beta}, service.getQueue());
        assertEquals(beta, service.getAudioId());

        // The library loads again on the broadcast sent when its settings change.
        TestHost.addSong("Gamma", "Ann", "One", 120000);
        activity.sendBroadcast(new Intent("refresh_track"));
        // "Gamma" is 120000 ms, so it is not hidden and the count grows from 2 to 3.
        await(() -> count(songs) == 3);
        assertEquals(3, count(songs));

        // On the album tab the first row is the album "One". The tap starts BrowseTrackActivity
        // with it under "album".
        tap(tab(activity, RowAdapter.class, "One"), 0);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseTrackActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("One", album.getStringExtra("album"));
        tap(tab(activity, RowAdapter.class, "Ann"), 0);
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseAlbumActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("Ann", artist.getStringExtra("artist"));
    }

    @Test
    public void theSongsPlayMarkFollowsTheNextSongAndThePause() throws Exception {
        TestHost.installMedia();
        TestHost.addSong("Alpha", "Ann", "One", 120000);
        TestHost.addSong("Beta", "Ann", "One", 120000);
        final MainActivity activity = TestHost.startMain().get();
        await(() -> tab(activity, SongAdapter.class, null) != null);
        RecyclerView songs = tab(activity, SongAdapter.class, null);
        // Starts playing "Alpha", so the mark starts on row 0.
        tap(songs, 0);

        activity.findViewById(R.id.btnNext).performClick();
        idleMainLooper();
        // After the next button, the mark is hidden on row 0 and shown on row 1, "Beta".
        assertEquals(View.GONE, mark(songs, 0).getVisibility());
        assertEquals(View.VISIBLE, mark(songs, 1).getVisibility());
        activity.findViewById(R.id.btnPlay).performClick();
        idleMainLooper();
        // After the play button is pressed while "Beta" plays, the test expects row 1's mark to be
        // created from ic_media_pause.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(mark(songs, 1).getDrawable()).getCreatedFromResId());
    }

    private static ImageView mark(RecyclerView songs, int position) {
        // Each song row's playing mark is the ImageView with id song_playing.
        return (ImageView) row(songs, position).findViewById(R.id.song_playing);
    }
}
