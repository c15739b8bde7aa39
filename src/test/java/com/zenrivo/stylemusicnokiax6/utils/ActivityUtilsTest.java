/*
 * Checks that ActivityUtils.start shows the given string as a toast when no activity can handle
 * the intent.
 */
package com.zenrivo.stylemusicnokiax6.utils;

import android.app.Activity;
import android.content.Intent;

import com.zenrivo.stylemusicnokiax6.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    /** An intent no installed app answers shows the given message instead of failing. */
    @Test
    public void missingAppShowsTheErrorToast() {
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, which the custom action here never does.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ActivityUtils.start(activity, new Intent("com.example.tageditor"), R.string.no_app_found);

        assertEquals(activity.getString(R.string.no_app_found), ShadowToast.getTextOfLatestToast());
    }
}
