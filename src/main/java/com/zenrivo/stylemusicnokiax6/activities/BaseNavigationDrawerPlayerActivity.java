/*
 * Gives player activities a navigation drawer: it finds the NavigationDrawerFragment in the layout
 * and passes open-state queries and close calls to it.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.support.v4.widget.DrawerLayout;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.fragments.NavigationDrawerFragment;

/**
 * The drawer is optional; isDrawerOpen and closeDrawer treat a missing one as closed.
 */
public abstract class BaseNavigationDrawerPlayerActivity extends PlayQueueActivity {

    @Override
    public final boolean isDrawerOpen() {
        return navigationDrawer != null && navigationDrawer.isDrawerOpen();
    }

    @Override
    protected final void closeDrawer() {
        if (navigationDrawer != null)
            navigationDrawer.closeDrawer();
    }

    @Override
    public final void setupDrawer(int[] icons, String[] titles) {
        // The layout must contain both R.id.navigation_drawer and R.id.drawer_layout, because the
        // cast and the setUp call use them directly.
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setUp((DrawerLayout) findViewById(R.id.drawer_layout), icons, titles);
    }
}
