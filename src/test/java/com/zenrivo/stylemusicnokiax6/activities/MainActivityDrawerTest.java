/*
 * Clicks every item of the navigation drawer in turn on one MainActivity and checks what each item
 * opened: the player panel, a fragment in the container, a dialog, or a started intent. A song is
 * opened in the service first. For each row, the container's fragment before and after the click
 * and the next started intent are captured, and a switch on the row number asserts the outcome
 * expected for that row.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;
import com.zenrivo.stylemusicnokiax6.dialog.SleepTimerDialog;
import com.zenrivo.stylemusicnokiax6.fragments.BrowseFragment;
import com.zenrivo.stylemusicnokiax6.fragments.PersonalizedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    @Test
    public void everyDrawerItemOpensWhatItsCaseSays() throws Exception {
        TestHost.installMedia();
        long id = TestHost.addSong("Morning", "Ann", "First", 120000);
        MainActivity activity = TestHost.startMain().get();
        activity.getMusicService().open(new long[]{id}, 0);
        idleMainLooper();
        // The drawer fragment's root view is its ListView, so the cast holds only while that
        // fragment's layout is a bare list.
        ListView drawer = (ListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        // Rows 9 and 10 must both start a mail intent to this address.
        String mail = "mailto:" + activity.getString(R.string.dev_email);

        // The list's row 0 is the header, so the items are rows 1 to 11.
        for (int item = 1; item <= 11; item++) {
            Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            // The row number is passed as both position and id, with no row view, which fires the
            // item listener without a drawn row.
            drawer.performItemClick(null, item, item);
            idleMainLooper();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            // This is read on every pass, even where no activity starts, so an intent started by
            // one item is never picked up by a later item.
            Intent started = shadowOf(activity).getNextStartedActivity();
            String what = "drawer item " + item;
            switch (item) {
                case 1:
                    // The panel opens with an animation that only advances while frames are drawn,
                    // so frames are drawn before checking that it is expanded.
                    TestHost.drawFrames(activity);
                    assertTrue(what, ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout))
                            .isPanelExpanded());
                    break;
                case 2:
                    assertTrue(what, shown instanceof BrowseFragment);
                    // assertNotSame proves that a new BrowseFragment replaced the fragment shown
                    // before the click.
                    assertNotSame(what, before, shown);
                    break;
                case 3:
                    assertTrue(what, shown instanceof PersonalizedFragment);
                    break;
                case 4:
                    assertEquals(what, SettingsActivity.class.getName(), started.getComponent().getClassName());
                    break;
                case 5:
                    assertEquals(what, EqualizerActivity.class.getName(), started.getComponent().getClassName());
                    break;
                case 6:
                    // Row 6 must open the store page of the package named by pro_package_name.
                    assertEquals(what, "market://details?id=" + activity.getString(R.string.pro_package_name),
                            started.getDataString());
                    break;
                case 7:
                    // The sleep timer is shown as a dialog fragment tagged Diag, not as an
                    // activity.
                    assertTrue(what, activity.getSupportFragmentManager().findFragmentByTag("Diag")
                            instanceof SleepTimerDialog);
                    break;
                case 8:
                    // The chooser wraps the send intent, and the send intent's text must link to
                    // this app's own store page.
                    Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
                    assertEquals(what, Intent.ACTION_SEND, share.getAction());
                    assertTrue(what, share.getStringExtra(Intent.EXTRA_TEXT)
                            .contains("details?id=" + activity.getPackageName()));
                    break;
                case 9:
                    assertEquals(what, mail, started.getDataString());
                    break;
                case 10:
                    assertEquals(what, mail, started.getDataString());
                    assertTrue(what, started.getStringExtra(Intent.EXTRA_SUBJECT)
                            .endsWith(activity.getString(R.string.app_name)));
                    break;
                // Row 11 must open ExcludedPathActivity with type 2. The default branch would also
                // catch higher rows, but the loop stops at 11.
                default:
                    assertEquals(what, ExcludedPathActivity.class.getName(), started.getComponent().getClassName());
                    assertEquals(what, 2, started.getIntExtra("type", -1));
                    break;
            }
        }
    }
}
