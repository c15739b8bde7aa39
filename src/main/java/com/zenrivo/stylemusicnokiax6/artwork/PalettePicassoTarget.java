/*
 * Finishes a loadPalette request by coloring a background view and three text views. When
 * PaletteTransformation supplies a swatch, it uses either that swatch or the loader's colors
 * array; on error it applies the same fallback colors. Light fallback colors are used only when
 * neither ThemeState nor ThemeUtils reports dark mode. Afterwards the optional PlaceholderCallback
 * gets onSuccess or onError.
 */
package com.zenrivo.stylemusicnokiax6.artwork;

import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.utils.ThemeUtils;

import us.music.imageloader.PaletteTransformation;
import us.music.util.ThemeState;

final class PalettePicassoTarget extends PaletteTransformation.PaletteCallback {
    final View background;
    final int position;
    final TextView title;
    final TextView artist;
    final TextView album;
    final ArtworkLoader.PlaceholderCallback callback;
    final ArtworkLoader loader;
    final boolean useSwatch;

    PalettePicassoTarget(ArtworkLoader loader, ImageView view, View background,
                         TextView title, TextView artist, TextView album,
                         ArtworkLoader.PlaceholderCallback callback, boolean useSwatch) {
        super(view);
        this.loader = loader;
        this.background = background;
        this.title = title;
        this.artist = artist;
        this.album = album;
        // position is fixed at 0, so the fallback background is colors[0] in light mode and
        // colors[2] in dark mode.
        this.position = 0;
        this.callback = callback;
        this.useSwatch = useSwatch;
    }

    /**
     * Recolors only when all four views are non-null. Light mode gives the title colors[3] and the
     * other lines colors[2]; dark mode gives the title colors[1] and the others colors[0]. The
     * callback is notified even when no view is recolored.
     */
    @Override
    public void onError() { if (background != null && title != null && artist != null && album != null) {
        if (!ThemeState.getInstance().darkTheme && !ThemeUtils.isDarkMode()) {
            if (position == 1)
                background.setBackgroundColor(loader.colors[1]);
            else
                background.setBackgroundColor(loader.colors[0]);
            title.setTextColor(loader.colors[3]);
            artist.setTextColor(loader.colors[2]);
            album.setTextColor(loader.colors[2]);

        } else {
            if (position == 1)
                background.setBackgroundColor(loader.colors[3]);
            else
                background.setBackgroundColor(loader.colors[2]);
            title.setTextColor(loader.colors[1]);
            artist.setTextColor(loader.colors[0]);
            album.setTextColor(loader.colors[0]);
        }
    } if (callback != null)
        callback.onError();
    }

    /**
     * The swatch branch runs only for a non-null swatch with useSwatch set, and needs all four
     * views to be non-null. The background gets the swatch color, and every text view gets its
     * title text color. A thrown IllegalArgumentException or IllegalStateException is printed and
     * skipped, and onSuccess still follows.
     */
    @Override
    protected void onPaletteLoaded(Palette.Swatch swatch) {
        if (swatch != null && useSwatch) {
            try {
                int primary = 0;
                primary = swatch.getTitleTextColor();
                background.setBackgroundColor(swatch.getRgb());
                title.setTextColor(primary);
                artist.setTextColor(primary);
                album.setTextColor(primary);

            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            // Otherwise the views get the same fallback coloring as in onError.
            if (background != null && title != null && artist != null && album != null) {
                if (!ThemeState.getInstance().darkTheme && !ThemeUtils.isDarkMode()) {
                    if (position == 1)
                        background.setBackgroundColor(loader.colors[1]);
                    else
                        background.setBackgroundColor(loader.colors[0]);
                    title.setTextColor(loader.colors[3]);
                    artist.setTextColor(loader.colors[2]);
                    album.setTextColor(loader.colors[2]);

                } else {
                    if (position == 1)
                        background.setBackgroundColor(loader.colors[3]);
                    else
                        background.setBackgroundColor(loader.colors[2]);
                    title.setTextColor(loader.colors[1]);
                    artist.setTextColor(loader.colors[0]);
                    album.setTextColor(loader.colors[0]);
                }
            }
        }
        if (callback != null)
            callback.onSuccess();
    }
}
