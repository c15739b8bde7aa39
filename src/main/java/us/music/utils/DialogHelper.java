package us.music.utils;

import com.afollestad.materialdialogs.DialogAction;

/**
 * Callbacks of the library's dialogs.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /** Gets the button the user pressed. */
    public interface DialogCallback {
        void onAction(DialogAction action);
    }
}
