package com.zenrivo.stylemusicnokiax6.utils;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.ListView;

import com.zenrivo.stylemusicnokiax6.R;

/**
 * Styling shared by the app's plain lists.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * One checked row at a time, no dividers, and the base theme's black or white behind the rows.
     */
    public static void setupListView(FragmentActivity activity, ListView listView) {
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(null);
        listView.setBackgroundColor(ContextCompat.getColor(activity,
                ThemeUtils.isDarkMode() ? R.color.material_black : R.color.material_white));
    }
}
