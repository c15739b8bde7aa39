/*
 * Themes the settings screens. It reads the theme color from preferences and copies the dark-theme
 * flag into the material-dialogs ThemeSingleton. It colors the action bar, status bar and
 * navigation bar, and uses transparent instead wherever ThemeUtils reports a transparent theme.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.utils.ThemeUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import us.music.activities.BaseSettingsActivity;
import us.music.utils.PreferenceUtils;
import us.music.utils.SystemUtils;

public abstract class BaseMusicSettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final int getThemeColor() {
        // Reads the stored theme color, passing "1" as the default, and caches it in themeColor.
        // It also sets ThemeSingleton.darkTheme so that dialogs opened here match the screen.
        themeColor = PreferenceUtils.get(this).getThemeColor("1");
        ThemeSingleton.get().darkTheme = isDarkTheme();
        return themeColor;
    }

    @Override
    public final void setActionBarColor(int color) {
        final ActionBar actionBar = getSupportActionBar();
        if (ThemeUtils.isTransparentTheme())
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    public final void applySystemBarColor(int color) {
        if (SystemUtils.isKitKatOrLater()) {
            // The tint manager is created once and then reused on later color changes.
            if (systemBarTintManager == null)
                systemBarTintManager = new SystemBarTintManager(this);

            PreferenceUtils.get(this);
            PreferenceUtils.init();
            systemBarTintManager.setStatusBarTintEnabled(true);

            if (ThemeUtils.isTransparentTheme())
                systemBarTintManager.setStatusBarTintColor(Color.TRANSPARENT);
            else
                systemBarTintManager.setStatusBarTintColor(color);

            // Navigation bar color is set only on Lollipop and later: the theme color if the user
            // chose it, otherwise black for a dark theme and white for a light one.
            if (SystemUtils.isLollipopOrLater()) {
                if (PreferenceUtils.get(this).useNavBarColor())
                    getWindow().setNavigationBarColor(color);
                else if (isDarkTheme())
                    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
                else
                    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.white));

            }
                // These layout flags let content draw under the status bar; they are set on every
                // KitKat-or-later call, not just inside the Lollipop branch.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        }
    }
}
