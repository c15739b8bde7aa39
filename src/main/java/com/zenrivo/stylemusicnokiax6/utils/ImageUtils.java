package com.zenrivo.stylemusicnokiax6.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.zenrivo.stylemusicnokiax6.R;

import us.music.utils.ThemeColors;

/**
 * Colours a screen's bars and backgrounds from the theme.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The action bar takes the theme colour and the background view the base theme's black or
     * white. With the transparent theme the action bar is see-through and the background view
     * shows the theme colour instead.
     */
    public static void applyBackground(Activity activity, ActionBar actionBar, View background) {
        int themeColor = ThemeColors.current().getBackgroundColor();
        if (ThemeUtils.isTransparentTheme()) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            background.setBackgroundColor(themeColor);
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(themeColor));
            background.setBackgroundColor(ContextCompat.getColor(activity,
                    ThemeUtils.isDarkMode() ? R.color.material_black : R.color.material_white));
        }
    }

    /**
     * Tints the view's background drawable; a view without one, or with a plain colour, gets the
     * plain colour, so a later setBackgroundColor shows its own colour.
     */
    public static void setBackgroundTint(Context context, View view, int color) {
        Drawable background = view.getBackground();
        if (background == null || background instanceof ColorDrawable) {
            view.setBackgroundColor(color);
            return;
        }
        Drawable tinted = DrawableCompat.wrap(background.mutate());
        DrawableCompat.setTint(tinted, color);
        ViewCompat.setBackground(view, tinted);
    }
}
