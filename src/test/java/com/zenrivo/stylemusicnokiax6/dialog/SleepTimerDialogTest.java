/*
 * Checks the sleep timer dialog against the service behind MainActivity. A non-number keeps the
 * dialog open with no timer, a number of minutes starts the timer, and reopening the dialog while
 * the timer runs lets its button stop it. open() and press() each run the main looper after
 * acting, so the fragment and the service call have finished before the asserts.
 */
package com.zenrivo.stylemusicnokiax6.dialog;

import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;
import com.zenrivo.stylemusicnokiax6.activities.MainActivity;
import com.zenrivo.stylemusicnokiax6.service.IMusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerDialogTest {

    private static MaterialDialog open(MainActivity activity) {
        // showSleepTimerDialog adds the fragment under the tag "Diag", so the lookup below fails
        // if that tag changes. Idling first commits the fragment and builds its dialog.
        activity.showSleepTimerDialog();
        idleMainLooper();
        return (MaterialDialog) ((SleepTimerDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("Diag")).getDialog();
    }

    private static void press(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idleMainLooper();
    }

    @Test
    public void setStartsTheServiceTimerAndStopEndsIt() throws Exception {
        TestHost.installMedia();
        MainActivity activity = TestHost.startMain().get();
        // The timer is read from the service itself, not from the dialog.
        IMusicService service = activity.getMusicService();

        MaterialDialog dialog = open(activity);
        EditText minutes = (EditText) dialog.findViewById(R.id.time);
        minutes.setText("soon");
        press(dialog);
        // Not a number: the dialog stays open for a correction and no timer runs.
        assertTrue(dialog.isShowing());
        assertFalse(service.isSleepTimerRunning());

        // The dialog stayed open, so the same field is corrected and pressed again.
        minutes.setText("15");
        press(dialog);
        assertFalse(dialog.isShowing());
        assertTrue(service.isSleepTimerRunning());

        // Opened again while the timer runs, its button stops the timer.
        press(open(activity));
        assertFalse(service.isSleepTimerRunning());
    }
}
