/*
 * Drives RepeatingImageButton with synthetic touches and a fake clock to check its repeat
 * callbacks during a hold and that a quick tap stays a plain click.
 */
package us.apps.Views;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class RepeatingImageButtonTest {

    /**
     * Down time and event time are both now, at (5, 5) inside the button, with no meta state.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    @Test
    public void holdingCountsFromZeroAndReleaseEndsWithMinusOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RepeatingImageButton button = new RepeatingImageButton(activity);
        activity.setContentView(button);
        final List<Integer> counts = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        button.setRepeatListener(new RepeatingImageButton.RepeatListener() {
            @Override
            public void onRepeat(long howlong, int repcnt) {
                counts.add(repcnt);
                times.add(howlong);
            }
        });
        final int[] clicks = new int[1];
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });

        touch(button, MotionEvent.ACTION_DOWN);
        // Advancing the looper clock past the long-press timeout plus 200 ms plus three repeat
        // intervals should give at least four callbacks before release.
        idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200
                + 3 * RepeatingImageButton.INTERVAL, MILLISECONDS);
        touch(button, MotionEvent.ACTION_UP);
        idleMainLooper();
        // The last callback is the release one, so counts 0, 1, 2 and so on come before it and
        // howlong strictly grows from one to the next.
        int last = counts.size() - 1;
        assertTrue(last >= 3);
        for (int i = 0; i < last; i++) {
            assertEquals(i, (int) counts.get(i));
            assertTrue(i == 0 || times.get(i) > times.get(i - 1));
        }
        assertEquals(-1, (int) counts.get(last));
        // A hold that produced repeats must not also fire the click listener.
        assertEquals(0, clicks[0]);

        // A short press stays a click and repeats nothing.
        counts.clear();
        touch(button, MotionEvent.ACTION_DOWN);
        // Down and up with no clock advance in between is a quick tap: no repeat callback at all,
        // not even the -1 release one, and exactly one click.
        touch(button, MotionEvent.ACTION_UP);
        idleMainLooper();
        assertEquals(0, counts.size());
        assertEquals(1, clicks[0]);
    }
}
