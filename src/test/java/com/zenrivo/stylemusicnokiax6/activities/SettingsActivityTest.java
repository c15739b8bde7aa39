/*
 * Robolectric tests that settings changed on SettingsActivity's preference fragment reach a
 * MainActivity already running, and that the first setting is drawn below the action bar. tap()
 * clicks a preference the way its list row would, then runs the main looper. keepsScreenOn() reads
 * the window flag straight from MainActivity, so a change is seen only if it reached that window.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;
import com.zenrivo.stylemusicnokiax6.data.ArrayRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import us.music.utils.AppPrefs;

import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Taps the setting as its row in the list would. */
    private static void tap(PreferenceFragment fragment, String key) {
        // The root adapter holds the preferences in row order. Comparing each item by identity
        // with findPreference gives the row position. If the key is absent, nothing is clicked and
        // the looper still runs.
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == fragment.findPreference(key)) {
                // A preference screen handles row clicks through onItemClick, so the views can be
                // null. The position is passed as the id too.
                screen.onItemClick(null, null, i, i);
            }
        }
        // Work posted by the click runs here, so callers can assert right after tap returns.
        idleMainLooper();
    }

    private static boolean keepsScreenOn(MainActivity main) {
        // Masks out the single FLAG_KEEP_SCREEN_ON bit from the window's flags.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void keepScreenOnAndThemeColourSetHereReachTheMainScreen() throws Exception {
        TestHost.installMedia();
        TestHost.addSong("Morning", "Ann", "First", 120000);
        // The main screen is started before settings, so the test proves a change reaches a screen
        // that is already open.
        MainActivity main = TestHost.startMain().get();
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.container);
        // Checking the flag is off first shows that the later true comes from the tap.
        assertFalse(keepsScreenOn(main));

        tap(fragment, "keep_screen_on");
        assertTrue(keepsScreenOn(main));

        // The colour list shows once its loaders are done.
        await(() -> {
            // The tap is repeated on every check, because a tap made before loading finishes shows
            // no dialog.
            tap(fragment, "choose_theme_color");
            return ShadowDialog.getLatestDialog() != null;
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 6, 6);
        // Runs the work posted by the list click so the preference is stored before it is read.
        idleMainLooper();
        // The expected colour is read from the same primary array the dialog lists, at the clicked
        // position 6, so no colour value is fixed in the test.
        int red = ArrayRepository.getInstance(settings).getPrimaryArray()[6];
        assertEquals(red, AppPrefs.getInstance(settings).getThemeColor());
        assertEquals(6, AppPrefs.getInstance(settings).getThemePosition());
        // The library in the main screen takes the new theme colour.
        assertEquals(red, ((ColorDrawable) main.findViewById(R.id.browse_tabs).getBackground()).getColor());
    }

    @Test
    public void theFirstSettingLiesBelowTheActionBar() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets the list add its rows before getChildAt(0) is read.
        idleMainLooper();
        View bar = settings.findViewById(android.support.v7.appcompat.R.id.action_bar);
        View firstRow = ((ListView) settings.findViewById(android.R.id.list)).getChildAt(0);
        // getLocationInWindow fills x at index 0 and y at index 1.
        int[] barAt = new int[2];
        int[] rowAt = new int[2];
        bar.getLocationInWindow(barAt);
        firstRow.getLocationInWindow(rowAt);
        // The row's top must be at or below the bar's bottom edge. For example, a bar at y 24 with
        // height 56 needs the row to start at 80 or lower.
        assertTrue(rowAt[1] >= barAt[1] + bar.getHeight());
    }
}
