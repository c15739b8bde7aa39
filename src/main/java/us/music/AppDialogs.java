package us.music;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrivo.stylemusicnokiax6.R;

import us.music.utils.DialogHelper;
import us.music.utils.DialogUtils;

/**
 * The promotion dialog shown when the main screen opens, in a plain and an alternate form. The
 * button pressed goes to the caller's callback.
 */
public final class AppDialogs {

    private AppDialogs() {
    }

    /** Shows message with an OK and a "No thanks" button. */
    public static void showDialog(Activity activity, String message, DialogHelper.DialogCallback callback) {
        DialogUtils.show(activity, builder(activity, message, callback).build());
    }

    /** Shows message with a "Later" button beside OK and "No thanks". */
    public static void showAlternateDialog(Activity activity, String message, DialogHelper.DialogCallback callback) {
        DialogUtils.show(activity, builder(activity, message, callback)
                .neutralText(R.string.lib_later)
                .build());
    }

    private static MaterialDialog.Builder builder(Activity activity, String message,
                                                  final DialogHelper.DialogCallback callback) {
        return new MaterialDialog.Builder(activity)
                .title(R.string.lib_promo_title)
                .content(message)
                .positiveText(R.string.lib_ok)
                .negativeText(R.string.lib_no_thanks)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callback.onAction(which);
                    }
                });
    }
}
