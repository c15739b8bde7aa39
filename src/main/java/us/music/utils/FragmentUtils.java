package us.music.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zenrivo.stylemusicnokiax6.R;

/**
 * Puts a screen's content fragment in its container.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /** Replaces the fragment in R.id.container with fragment. */
    public static void showFragment(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }
}
