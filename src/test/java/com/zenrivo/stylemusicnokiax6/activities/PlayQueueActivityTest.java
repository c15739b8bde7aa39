package com.zenrivo.stylemusicnokiax6.activities;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayQueueActivityTest {

    private static int headerColor(MainActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.player_header_bg).getBackground()).getColor();
    }

    @Test
    public void theThemeModeSettingColoursThePlayerHeader() {
        TestHost.installMedia();
        // The settings screen stores the list value as text.
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit()
                .putString("background", "3").commit();
        MainActivity activity = TestHost.startMain().get();
        // Mode 3: black or white with the base theme.
        assertEquals(ContextCompat.getColor(activity, activity.isDarkTheme() ? R.color.black : R.color.white),
                headerColor(activity));

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("background", "1").commit();
        idleMainLooper();
        // Mode 1: the overlay over the blurred art.
        assertEquals(ContextCompat.getColor(activity, R.color.transparent_little), headerColor(activity));
    }

    @Test
    public void seekingWithTheSliderShowsThePositionNotTheLength() throws Exception {
        TestHost.installMedia();
        long id = TestHost.addSong("Evening", "Ben", "Second", 180000);
        MainActivity activity = TestHost.startMain().get();
        activity.getMusicService().open(new long[]{id}, 0);
        idleMainLooper();

        // The host's player finishes a seek on the next loop turn, so the song is put at one
        // minute first; then the user drops the slider's thumb there.
        activity.getMusicService().seek(60000);
        idleMainLooper();
        activity.c_(60000);

        assertEquals("1:00", ((TextView) activity.findViewById(R.id.songCurrentDuration)).getText().toString());
    }
}
