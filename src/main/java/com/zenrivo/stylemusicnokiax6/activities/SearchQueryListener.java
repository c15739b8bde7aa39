/*
 * Turns a submitted query from the action bar search into a launch of a search screen, then
 * collapses the search view. Typing alone does nothing.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import us.music.utils.AppPrefs;

final class SearchQueryListener implements SearchView.OnQueryTextListener {
    final PlayQueueActivity activity;
    final MenuItem menuItem;

    SearchQueryListener(PlayQueueActivity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // False leaves text changes to the SearchView's default handling.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent intent;
        // The use_old_search setting, false when unset, picks the legacy search screen over the
        // current one.
        if (AppPrefs.getInstance(activity).getBoolean("use_old_search", false)) {
            intent = new Intent(activity, LegacySearchActivity.class);
        } else {
            intent = new Intent(activity, SearchActivity.class);
        }
        // CLEAR_TOP closes any screens above an existing instance of the target in its task. The
        // query is sent as the "query" extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("query", query);
        activity.startActivity(intent);
        MenuItemCompat.collapseActionView(menuItem);
        // True marks the submit as handled.
        return true;
    }
}
