package com.zenrivo.stylemusicnokiax6;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.gc.materialdesign.views.Slider;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zenrivo.stylemusicnokiax6.activities.MainActivity;
import com.zenrivo.stylemusicnokiax6.fragments.BrowseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDrawerLibraryAndPlayerWithTheServiceBound() {
        TestHost.installMedia();
        TestHost.addSong("Morning", "Ann", "First", 120000);
        MainActivity activity = TestHost.startMain().get();

        assertNotNull(activity.getMusicService());
        assertTrue(activity.findViewById(R.id.sliding_layout) instanceof SlidingUpPanelLayout);
        assertTrue(activity.findViewById(R.id.songProgressBar) instanceof Slider);
        Fragment drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        assertTrue(drawer.getView() instanceof ListView);
        assertTrue(((ListView) drawer.getView()).getCount() > 11);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BrowseFragment);
    }
}
