/*
 * Shows a dialog, a popup menu or a dialog fragment only while the activity is not finishing.
 * Otherwise the call does nothing, and the caller gets no sign that it was skipped.
 */
package us.music.utils;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Shows dialogs and menus over a screen that is still open; a closing screen shows none.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void show(Activity activity, MaterialDialog dialog) {
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public static void showPopupMenu(Activity activity, PopupMenu popupMenu) {
        if (!activity.isFinishing()) {
            popupMenu.show();
        }
    }

    public static void showDialog(FragmentActivity activity, DialogFragment dialog, String tag) {
        if (!activity.isFinishing()) {
            // The fragment is added through the activity's support fragment manager under the
            // given tag, which can later be used to find it.
            dialog.show(activity.getSupportFragmentManager(), tag);
        }
    }
}
