/*
 * Builds the drawer rows from two parallel arrays, titles and icon resource ids, and reuses a
 * recycled row when the list offers one. The row count follows the titles alone, so a shorter icon
 * array leaves the last rows without icons. setSelectedPosition sets the highlight and redraws.
 * Every other row gets a fixed colour picked by the theme given at construction.
 */
package com.zenrivo.stylemusicnokiax6.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.utils.ThemeUtils;

import us.music.utils.ThemeColors;

/**
 * The drawer's entries: an icon (none for 0) and a title each. The selected entry is drawn in the
 * theme colour; its position counts the drawer's header row, as the list reports positions.
 */
public class NavigationDrawerAdapter extends BaseAdapter {

    /**
     * Added to a row's position before it is compared with selectedPosition, so
     * setSelectedPosition(3) highlights row 2.
     */
    private static final int HEADER_ROWS = 1;

    private final FragmentActivity activity;
    private final int theme;
    private String[] titles;
    private int[] icons;
    /**
     * -1 matches no row, since position + 1 is at least 1.
     */
    private int selectedPosition = -1;

    public NavigationDrawerAdapter(FragmentActivity activity, String[] titles, int[] icons, int theme) {
        this.activity = activity;
        this.titles = titles;
        this.icons = icons;
        this.theme = theme;
    }

    /**
     * Swaps the arrays without notifying the list, so the new entries show on its next redraw,
     * such as after setSelectedPosition.
     */
    public void setItems(String[] titles, int[] icons) {
        this.titles = titles;
        this.icons = icons;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_drawer, parent, false);
        TextView title = (TextView) row.findViewById(R.id.drawer_title);
        ImageView icon = (ImageView) row.findViewById(R.id.drawer_icon);
        int color;
        if (position + HEADER_ROWS == selectedPosition) {
            color = ThemeColors.current().getBackgroundColor();
        } else {
            // Rows that are not selected are white on the dark theme and take the fixed colour
            // otherwise.
            color = theme == ThemeUtils.THEME_DARK ? Color.WHITE : 0xFF212121;
        }
        title.setText(titles[position]);
        title.setTextColor(color);
        // An index past the icon array counts as no icon. INVISIBLE keeps the icon's space, so the
        // titles stay aligned.
        int iconRes = position < icons.length ? icons[position] : 0;
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            // SRC_IN tints the icon's shape with the row's text colour.
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
        return row;
    }
}
