package us.music.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Works out the palette of each loaded bitmap on Picasso's thread and keeps it with the bitmap,
 * so that PaletteTarget and PaletteCallback hand the image's swatch on without working it out
 * again on the main thread.
 */
public final class PaletteTransformation implements Transformation {

    private static final PaletteTransformation INSTANCE = new PaletteTransformation();
    private static final Map<Bitmap, Palette> PALETTES =
            Collections.synchronizedMap(new WeakHashMap<Bitmap, Palette>());

    public static PaletteTransformation getInstance() {
        return INSTANCE;
    }

    private PaletteTransformation() {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        PALETTES.put(source, Palette.from(source).generate());
        return source;
    }

    @Override
    public String key() {
        return "palette";
    }

    /**
     * The bitmap's swatch: the vibrant one, else the dominant one; null for no bitmap.
     */
    static Palette.Swatch getSwatch(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Palette palette = PALETTES.get(bitmap);
        if (palette == null) {
            palette = Palette.from(bitmap).generate();
            PALETTES.put(bitmap, palette);
        }
        Palette.Swatch swatch = palette.getVibrantSwatch();
        return swatch != null ? swatch : palette.getDominantSwatch();
    }

    /**
     * A Picasso target that gets the bitmap together with its swatch.
     */
    public abstract static class PaletteTarget implements Target {

        protected abstract void onPaletteLoaded(Bitmap bitmap, Palette.Swatch swatch);

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            onPaletteLoaded(bitmap, getSwatch(bitmap));
        }
    }

    /**
     * A Picasso callback for a load into an ImageView that gets the swatch of the image shown.
     */
    public abstract static class PaletteCallback implements Callback {

        private final ImageView view;

        public PaletteCallback(ImageView view) {
            this.view = view;
        }

        protected abstract void onPaletteLoaded(Palette.Swatch swatch);

        @Override
        public void onSuccess() {
            Drawable drawable = view.getDrawable();
            Bitmap bitmap = drawable instanceof BitmapDrawable
                    ? ((BitmapDrawable) drawable).getBitmap() : null;
            onPaletteLoaded(getSwatch(bitmap));
        }
    }
}
