package us.music.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Puts the main screen's content fragment in its container.
 */
public final class FragmentHelper {

    private FragmentHelper() {
    }

    public static void show(FragmentActivity activity, Fragment fragment) {
        FragmentUtils.showFragment(activity, fragment);
    }
}
