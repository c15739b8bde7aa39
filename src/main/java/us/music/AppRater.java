/*
 * Shows a rating dialog through DialogUtils with two answers: the positive button opens this app's
 * store listing and the negative one starts feedback to the caller's email address. No callback is
 * set for any other way of closing the dialog.
 */
package us.music;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrivo.stylemusicnokiax6.R;

import us.music.utils.DialogUtils;
import us.music.utils.StoreUtils;

/**
 * Asks the user to rate the app: rating opens its store page, the other answer a feedback mail.
 */
public final class AppRater {

    private AppRater() {
    }

    public static void showRateDialog(final Activity activity, final String email) {
        DialogUtils.show(activity, new MaterialDialog.Builder(activity)
                .title(R.string.lib_rate_title)
                .content(R.string.lib_rate_message)
                .positiveText(R.string.lib_rate)
                .negativeText(R.string.lib_feedback)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The listing is looked up by this app's own package name, so it follows
                        // whatever package the build installs under.
                        StoreUtils.openMarket(activity, activity.getPackageName());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Passes the feedback label, the caller's email and the app's name; how
                        // they are put together rests with StoreUtils.sendFeedback.
                        StoreUtils.sendFeedback(activity, activity.getString(R.string.lib_feedback_for),
                                email, activity.getString(R.string.app_name));
                    }
                })
                .build());
    }
}
