package com.zenrivo.stylemusicnokiax6.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import us.music.utils.AppPrefs;

/**
 * Search box listener: typing does nothing, and submitting opens a search screen with the query.
 */
final class SearchQueryListener implements SearchView.OnQueryTextListener {
    final PlayQueueActivity activity;
    final MenuItem menuItem;

    SearchQueryListener(PlayQueueActivity playqueueactivity, MenuItem menuitem) {
        activity = playqueueactivity;
        menuItem = menuitem;
    }

    @Override
    public final boolean onQueryTextChange(String s) {
        // Returning false leaves text changes to the SearchView's default handling.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String s) {
        Activity context = activity;
        Bundle bundle = new Bundle();
        Intent intent;
        // The "use_old_search" preference, false when unset, picks LegacySearchActivity over
        // SearchActivity.
        if (AppPrefs.getInstance(context).getBoolean("use_old_search", Boolean.valueOf(false))) {
            intent = new Intent(context, LegacySearchActivity.class);
        } else {
            intent = new Intent(context, SearchActivity.class);
        }
        // CLEAR_TOP clears activities above an existing search screen instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("query", s);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // The action view collapses once the search screen has been started.
        MenuItemCompat.collapseActionView(menuItem);
        return true;
    }
}
