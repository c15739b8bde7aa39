package com.zenrivo.stylemusicnokiax6.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import us.music.utils.ThemeColors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayQueueActivityTest {

    /** The header's colour as drawn: its middle pixel. */
    private static int headerColor(MainActivity activity) {
        View header = activity.findViewById(R.id.player_header_bg);
        Bitmap bitmap = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(bitmap));
        return bitmap.getPixel(header.getWidth() / 2, header.getHeight() / 2);
    }

    private static int colorAfter(MainActivity activity, String mode) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("background", mode).commit();
        idleMainLooper();
        return headerColor(activity);
    }

    @Test
    public void theThemeModeSettingColoursThePlayerHeader() {
        TestHost.installMedia();
        // The settings screen stores the list value as text.
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit()
                .putString("background", "3").commit();
        MainActivity activity = TestHost.startMain().get();
        // Mode 3: black or white with the base theme.
        int baseColor = ContextCompat.getColor(activity, activity.isDarkTheme() ? R.color.black : R.color.white);
        assertEquals(baseColor, headerColor(activity));
        // Mode 2: the theme colour; each later mode shows its own colour, not one tinted by it.
        assertEquals(ThemeColors.current().getBackgroundColor(), colorAfter(activity, "2"));
        // Mode 1: the overlay over the blurred art.
        assertEquals(ContextCompat.getColor(activity, R.color.transparent_little), colorAfter(activity, "1"));
        assertEquals(baseColor, colorAfter(activity, "3"));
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
