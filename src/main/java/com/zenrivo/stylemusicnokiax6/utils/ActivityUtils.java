package com.zenrivo.stylemusicnokiax6.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.activities.EqualizerActivity;

/**
 * Starts screens of this app and of other apps without failing when no app answers the intent.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void start(Context context, Intent intent, int errorRes) {
        startActivitySafely(context, intent, errorRes);
    }

    /**
     * Starts the intent; when no installed app handles it, the errorRes string is shown as a toast
     * instead. A context that is no activity starts it in a new task.
     */
    public static void startActivitySafely(Context context, Intent intent, int errorRes) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, errorRes, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openEqualizer(Activity activity) {
        start(activity, new Intent(activity, EqualizerActivity.class), R.string.no_app_found);
    }
}
