/*
 * Checks number parsing of list-preference strings and their defaults, the unpaid flag, that a
 * theme change is seen by each theme reader, the SD card request intent, and duration and audio
 * format strings.
 */
package us.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import us.music.util.ThemeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void prefsReadListPreferenceStringsAsNumbers() {
        // Values are stored as strings, as a ListPreference saves them, so the readers must parse
        // them into ints.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("background", "2").putString("double_tap", "7").commit();
        Prefs prefs = Prefs.of(context);
        assertEquals(2, prefs.getInt("background"));
        // Gesture 3 reads the double_tap key, giving 7.
        assertEquals(7, prefs.getGestureAction(3));
        // unset keys give the defaults the player starts with
        assertEquals(1, prefs.getMiniBackgroundMode());
        // Gesture 4 has no stored value, so it falls back to 0.
        assertEquals(0, prefs.getGestureAction(4));
    }

    @Test
    public void proFlagAnswersUnpaid() {
        assertFalse(AppPrefs.getInstance(context).isProVersion());
        assertFalse(Prefs.of(context).isPro());
    }

    @Test
    public void changedThemeReachesTheScreens() {
        // Saves the colour together with theme position 4, which getThemePosition returns below.
        AppPrefs.getInstance(context).setThemeColor(0xFF123456, 4);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("base_theme", "dark").commit();
        // Every theme reader must report the same colour, and the two dark flags below must follow
        // base_theme being dark.
        assertEquals(0xFF123456, ThemeColors.current().getBackgroundColor());
        assertEquals(0xFF123456, ThemeManager.getInstance().getPrimaryColor());
        assertEquals(0xFF123456, PreferenceUtils.get(context).getThemeColor("1"));
        assertEquals(0xFF123456, ThemePreferences.getInstance().getThemeColor());
        assertTrue(ThemeManager.getInstance().darkTheme);
        assertTrue(ThemeState.getInstance().darkTheme);
        assertEquals(4, AppPrefs.getInstance(context).getThemePosition());
    }

    @Test
    public void sdCardRequestOpensTheTreePickerUnderCode100() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemUtils.showSdCardRequired(activity, "SD card");
        // The tree picker must be started for a result, under request code 100.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.getAction());
        assertEquals(100, started.requestCode);
    }

    @Test
    public void timesAreShownFromMilliseconds() {
        // 185000 ms is 185 s, which is 3 min 5 s, shown as 3:05; 3661000 ms is 1 h 1 min 1 s,
        // shown as 1:01:01.
        assertEquals("3:05", TimeUtils.format(185000));
        assertEquals("1:01:01", TrackFormat.formatDuration(3661000));
        // 44100 Hz is shown as 44.1 kHz and 320000 bps as 320 kbps.
        assertEquals("44.1 kHz 320 kbps",
                TrackFormat.formatSampleRate(44100) + " " + TrackFormat.formatBitrate(320000));
    }
}
