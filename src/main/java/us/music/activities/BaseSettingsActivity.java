/*
 * Paints the support action bar and, from KitKat on, the status bar with the theme colour read
 * from AppPrefs when the activity is created. getThemeColor also keeps the colour in themeColor
 * for subclasses. applySystemBarColor makes the tint manager once and reuses it, so it can be
 * called again later to recolour.
 */
package us.music.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import us.music.utils.AppPrefs;

/**
 * A settings screen whose action bar and status bar take the theme colour.
 */
public abstract class BaseSettingsActivity extends AppCompatActivity {

    protected int themeColor;
    protected SystemBarTintManager systemBarTintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int color = getThemeColor();
        // setActionBarColor does nothing when the activity has no support action bar at this
        // point.
        setActionBarColor(color);
        applySystemBarColor(color);
    }

    /** Reads the theme colour into themeColor and returns it. */
    protected int getThemeColor() {
        themeColor = AppPrefs.getInstance(this).getThemeColor();
        return themeColor;
    }

    public boolean isDarkTheme() {
        return AppPrefs.getInstance(this).isDarkTheme();
    }

    public void setActionBarColor(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /** Tints the status bar with color (KitKat on). */
    public void applySystemBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The manager is made on the first call and kept, so later calls only change the
            // colour; below KitKat nothing is tinted and the manager stays null.
            if (systemBarTintManager == null) {
                systemBarTintManager = new SystemBarTintManager(this);
            }
            systemBarTintManager.setStatusBarTintEnabled(true);
            systemBarTintManager.setStatusBarTintColor(color);
        }
    }
}
