package com.zenrivo.stylemusicnokiax6.activities;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zenrivo.stylemusicnokiax6.R;

import us.music.utils.AppPrefs;
import us.music.utils.DeviceUtils;
import us.music.utils.SystemUtils;

/**
 * Base of the app's screens: the base theme, and the theme colour on the action bar, the status
 * bar tint and (with "tinted_navigation_bar" on) the navigation bar.
 */
public class BaseMusicActivity extends AppCompatActivity {

    /** Colours the status bar while "tinted_status_bar" is on; made on first use. */
    protected SystemBarTintManager statusBarTintManager;
    /** Set while the colours changed behind this screen; onResume applies them again. */
    protected boolean needsRefresh;
    private boolean upNavigation;
    private View dummy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings' defaults are stored once, before any screen listens for changes.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        reloadTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            reloadTheme();
            applyThemeColor(getPrimaryColor());
            refreshColors(getPrimaryColor());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (upNavigation && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isDarkTheme() {
        return AppPrefs.getInstance(this).isDarkTheme();
    }

    public int getPrimaryColor() {
        return AppPrefs.getInstance(this).getThemeColor();
    }

    /** The dark window theme for the dark base theme; runs before the layout is set. */
    public void applyTheme() {
        if (isDarkTheme()) {
            setTheme(R.style.ScreensDarkTheme);
        }
    }

    /** With "tinted_status_bar" on the status bar is translucent, so its tint shows. */
    public void setupLayout() {
        if (isStatusBarTinted()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Puts the theme colour on the action bar and the status bar. */
    public void setupToolbar() {
        applyThemeColor(getPrimaryColor());
    }

    /** Sets the list layout of the browse and search screens under the title and returns its list. */
    protected RecyclerView setupListScreen(String title) {
        setContentView(R.layout.activity_browse);
        setupToolbar();
        enableUpNavigation();
        getSupportActionBar().setTitle(title);
        RecyclerView list = (RecyclerView) findViewById(R.id.browse_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        return list;
    }

    public void enableUpNavigation() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            upNavigation = true;
        }
    }

    /** The colours of a screen whose layout has just been set. */
    public void setupDefaults() {
        setupToolbar();
        refreshPalette();
    }

    /**
     * The view over the content that stands in for the status bar: it takes its height when the
     * window draws under a translucent status bar with no action bar there, in the theme colour.
     */
    public void bindDummy(View view) {
        dummy = view;
        if (view == null) {
            return;
        }
        boolean underStatusBar = isStatusBarTinted() && getSupportActionBar() == null;
        view.getLayoutParams().height = underStatusBar ? DeviceUtils.getStatusBarHeight(this) : 0;
        view.setBackgroundColor(getPrimaryColor());
        view.requestLayout();
    }

    public void applyThemeColor(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        if (isStatusBarTinted()) {
            if (statusBarTintManager == null) {
                statusBarTintManager = new SystemBarTintManager(this);
            }
            statusBarTintManager.setStatusBarTintEnabled(true);
            statusBarTintManager.setStatusBarTintColor(color);
        }
    }

    /** The navigation bar and the status bar stand-in take the new theme colour. */
    public void refreshColors(int color) {
        applyNavBarColor(color);
        if (dummy != null) {
            dummy.setBackgroundColor(color);
        }
    }

    /** The navigation bar takes color when "tinted_navigation_bar" is on (Lollipop on). */
    public void applyNavBarColor(int color) {
        if (SystemUtils.isLollipopOrLater() && isNavBarTinted()) {
            getWindow().setNavigationBarColor(color);
        }
    }

    /** The navigation bar shows the theme colour or, with "tinted_navigation_bar" off, black. */
    public void refreshPalette() {
        if (SystemUtils.isLollipopOrLater()) {
            getWindow().setNavigationBarColor(isNavBarTinted() ? getPrimaryColor() : Color.BLACK);
        }
    }

    /** The dialogs follow the base theme. */
    public void refreshBaseTheme() {
        ThemeSingleton.get().darkTheme = isDarkTheme();
    }

    /** The dialogs take the base theme and the accent colour that are set now. */
    public void reloadTheme() {
        refreshBaseTheme();
        int accent = AppPrefs.getInstance(this).getAccentColor();
        ThemeSingleton theme = ThemeSingleton.get();
        theme.widgetColor = accent;
        theme.positiveColor = ColorStateList.valueOf(accent);
        theme.negativeColor = ColorStateList.valueOf(accent);
        theme.neutralColor = ColorStateList.valueOf(accent);
    }

    private boolean isStatusBarTinted() {
        return SystemUtils.isKitKatOrLater()
                && AppPrefs.getInstance(this).getBoolean("tinted_status_bar", Boolean.FALSE);
    }

    private boolean isNavBarTinted() {
        return AppPrefs.getInstance(this).getBoolean("tinted_navigation_bar", Boolean.FALSE);
    }
}
