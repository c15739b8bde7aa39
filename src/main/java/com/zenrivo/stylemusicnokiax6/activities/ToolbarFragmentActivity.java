package com.zenrivo.stylemusicnokiax6.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenrivo.stylemusicnokiax6.R;

import us.music.utils.FragmentUtils;

/**
 * A screen that shows one fragment under the action bar, with up navigation.
 */
public abstract class ToolbarFragmentActivity extends BaseMusicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        enableUpNavigation();
        if (savedInstanceState == null) {
            addFragment(createFragment());
        }
    }

    /** @return the fragment the screen shows */
    protected abstract Fragment createFragment();

    /** Puts the fragment in the container. */
    protected void addFragment(Fragment fragment) {
        FragmentUtils.showFragment(this, fragment);
    }

    /** Puts the theme colour (ThemePreferences.getThemeColor()) on the action bar and status bar. */
    public void applyTheme(int themeColor) {
        applyThemeColor(themeColor);
    }
}
