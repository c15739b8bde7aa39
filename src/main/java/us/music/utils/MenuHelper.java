package us.music.utils;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;

/**
 * Shows popup menus over a screen that is still open.
 */
public final class MenuHelper {

    private MenuHelper() {
    }

    /** @return true when the menu is shown, false when the screen is closing */
    public static boolean show(AppCompatActivity activity, PopupMenu menu) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        menu.show();
        return true;
    }
}
