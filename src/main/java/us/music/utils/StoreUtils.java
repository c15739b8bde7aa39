package us.music.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zenrivo.stylemusicnokiax6.R;

/**
 * The app store page of an app, and feedback by e-mail.
 */
public final class StoreUtils {

    private StoreUtils() {
    }

    /** Opens the store page of packageName; without a store app the user is told so. */
    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        start(context, intent, R.string.lib_no_store);
    }

    /** Starts a mail to email with the subject "subjectPrefix appName". */
    public static void sendFeedback(Context context, String subjectPrefix, String email, String appName) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectPrefix + " " + appName);
        start(context, intent, R.string.lib_no_email_app);
    }

    /** Starts intent, or shows the message missing when no app takes it. */
    public static void start(Context context, Intent intent, int missing) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, missing, Toast.LENGTH_LONG);
        }
    }
}
