/*
 * Robolectric tests that seed the media store through TestHost with one song, start MainActivity
 * and check the screen it builds. The second test starts playback on the bound service. It then
 * replays the intent of the notification the service posts and expects the player panel to expand.
 */
package com.zenrivo.stylemusicnokiax6;

import android.app.Notification;
import android.app.NotificationManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.gc.materialdesign.views.Slider;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zenrivo.stylemusicnokiax6.activities.MainActivity;
import com.zenrivo.stylemusicnokiax6.fragments.BrowseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDrawerLibraryAndPlayerWithTheServiceBound() {
        TestHost.installMedia();
        TestHost.addSong("Morning", "Ann", "First", 120000);
        MainActivity activity = TestHost.startMain().get();

        // The service must already be bound by the time startMain returns.
        assertNotNull(activity.getMusicService());
        assertTrue(activity.findViewById(R.id.sliding_layout) instanceof SlidingUpPanelLayout);
        assertTrue(activity.findViewById(R.id.songProgressBar) instanceof Slider);
        Fragment drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        assertTrue(drawer.getView() instanceof ListView);
        // Checks that the drawer is filled, not just present: it must have more than eleven rows.
        assertTrue(((ListView) drawer.getView()).getCount() > 11);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BrowseFragment);
    }

    @Test
    public void thePlayingNotificationOpensThePlayerPanel() throws Exception {
        TestHost.installMedia();
        long id = TestHost.addSong("Morning", "Ann", "First", 120000);
        ActivityController<MainActivity> controller = TestHost.startMain();
        MainActivity activity = controller.get();
        activity.getMusicService().open(new long[]{id}, 0);
        // Runs the main looper's queued tasks, so work the service posted has run before isPlaying
        // is checked.
        idleMainLooper();
        assertTrue(activity.getMusicService().isPlaying());
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        TestHost.drawFrames(activity);
        // The panel starts collapsed, so the expansion asserted at the end can only come from the
        // notification intent.
        assertFalse(panel.isPanelExpanded());

        // The user taps the notification the service shows while the song plays.
        Notification playing = shadowOf(activity.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        // newIntent hands the PendingIntent's saved intent to the running activity's onNewIntent,
        // as a tap on the notification would.
        controller.newIntent(shadowOf(playing.contentIntent).getSavedIntent());
        TestHost.drawFrames(activity);

        assertTrue(panel.isPanelExpanded());
    }
}
