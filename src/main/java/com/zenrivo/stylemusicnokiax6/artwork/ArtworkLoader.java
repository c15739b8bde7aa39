/*
 * Loads album, artist, folder and embedded artwork through one Picasso instance, which it builds
 * with custom request handlers and registers as the process-wide singleton. loadArtwork and
 * loadInto hand decoded bitmaps and palette swatches to a target. loadWithLetter and
 * loadWithVisibility fill an ImageView, with a placeholder and an optional memory-cache bypass.
 * loadPalette also recolors text and background views through PalettePicassoTarget. A placeholder
 * is either a theme-matched drawable chosen by a size code or a letter tile, whose color is kept
 * per keyword in a shared weak map. Every request carries the same tag, so pauseLoads and
 * resumeLoads act on all loads started here.
 */
package com.zenrivo.stylemusicnokiax6.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.zenrivo.stylemusicnokiax6.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.Map;
import java.util.WeakHashMap;

import us.music.imageloader.AlbumArtRequestHandler;
import us.music.imageloader.ArtistArtRequestHandler;
import us.music.imageloader.EmbeddedArtRequestHandler;
import us.music.imageloader.FolderArtRequestHandler;
import us.music.imageloader.PaletteTransformation;
import us.music.util.ColorUtils;
import us.music.util.PlaceholderUtils;
import us.music.util.PreferenceUtils;
import us.music.util.ThemeState;

public final class ArtworkLoader {

    /**
     * Keyword-to-color map shared by the instance and the static helpers. Being a WeakHashMap, an
     * entry can vanish once its key string is no longer strongly referenced elsewhere, and the
     * keyword then gets a newly generated color. Null keys are allowed, so a null keyword has its
     * own entry.
     */
    private static final Map<String, Integer> colorCache = new WeakHashMap<>();
    private static ArtworkLoader instance;

    /**
     * Maps a size code to a placeholder drawable, using white variants when ThemeState reports a
     * dark theme and black ones otherwise. Code 1 and any unlisted code give the music note, 2
     * through 5 the 48dp album icon, and 16 the 512px album icon. For example, size 16 in a light
     * theme yields ic_album_black_512px.
     */
    public static int getPlaceholderResource(int size) {
        int resource = R.drawable.ic_music_note_white_48dp;
        switch (size) {
            case 1:
                resource = (ThemeState.getInstance().darkTheme) ? R.drawable.ic_music_note_white_48dp : R.drawable.ic_music_note_black_48dp;
                break;
            case 2:
                resource = (ThemeState.getInstance().darkTheme) ? R.drawable.ic_album_white_48dp : R.drawable.ic_album_black_48dp;
                break;
            case 3:
                resource = (ThemeState.getInstance().darkTheme) ? R.drawable.ic_album_white_48dp : R.drawable.ic_album_black_48dp;
                break;
            case 4:
                resource = (ThemeState.getInstance().darkTheme) ? R.drawable.ic_album_white_48dp : R.drawable.ic_album_black_48dp;
                break;
            case 5:
                resource = (ThemeState.getInstance().darkTheme) ? R.drawable.ic_album_white_48dp : R.drawable.ic_album_black_48dp;
                break;
            case 16:
                resource = (ThemeState.getInstance().darkTheme) ? R.drawable.ic_album_white_512px : R.drawable.ic_album_black_512px;
                break;
            default:
                resource = (ThemeState.getInstance().darkTheme) ? R.drawable.ic_music_note_white_48dp : R.drawable.ic_music_note_black_48dp;
                break;
        }
        return resource;
    }

    /**
     * Fallback colors that PalettePicassoTarget reads by index: 0 and 2 are translucent white and
     * black (alpha 0x99), and 1 and 3 are opaque light and dark grays. The array is public and
     * mutable, so a write here changes every later fallback recoloring.
     */
    public int[] colors = new int[4];

    private boolean letterPlaceholder = false;

    private boolean useMutedColor = false;

    private Picasso picasso;

    private TextDrawable.IBuilder drawableBuilder;

    /**
     * Runs once, from getInstance. The application context is used for Picasso and its handlers so
     * that the static singleton keeps no Activity alive.
     */
    private ArtworkLoader(Context context) {
        final Context appContext = context.getApplicationContext();

        picasso = new Picasso.Builder(appContext)
                .addRequestHandler(new AlbumArtRequestHandler(appContext))
                .addRequestHandler(new EmbeddedArtRequestHandler(appContext))
                .addRequestHandler(new ArtistArtRequestHandler(appContext))
                .addRequestHandler(new FolderArtRequestHandler(appContext)).
                        build();

        // Picasso throws if a global instance already exists, so this constructor must run before
        // anything else in the process obtains Picasso's default instance.
        Picasso.setSingletonInstance(picasso);

        ThemeState.getInstance();
        colors[0] = Color.parseColor("#99ffffff");
        colors[1] = Color.parseColor("#ffe0e0e0");
        colors[2] = Color.parseColor("#99000000");
        colors[3] = Color.parseColor("#ff212121");

        useMutedColor = PreferenceUtils.getInstance(context).getBoolean("use_muted_color", false);
        // Letter mode from preferences goes through the setter, so the tile builder is prepared up
        // front when the mode is on.
        setLetterPlaceholder(PreferenceUtils.getInstance(context).isLetterPlaceholderEnabled());
    }

    public Picasso getPicasso() {
        return picasso;
    }

    public static void preload() {

    }

    /**
     * Builds the shared tile builder lazily, making rectangular tiles with uppercased text.
     * setLetterPlaceholder(false) drops it, so it is rebuilt on the next use.
     */
    private TextDrawable.IBuilder getDrawableBuilder() {
        if (drawableBuilder == null) {
            drawableBuilder = TextDrawable.builder()
                    .beginConfig()
                    .toUpperCase()
                    .endConfig()
                    .rect();
        }
        return drawableBuilder;
    }

    /**
     * Returns a rectangular tile showing the uppercased first character of keyWord, or "A" when
     * keyWord is null or empty. Its color is the cached one for that keyword, or a newly generated
     * one that is then stored. So repeated calls with "beatles" give a "B" tile in the same color
     * while the entry lives.
     */
    public Drawable getLetterDrawable(String keyWord) {
        int color;
        if (colorCache.get(keyWord) != null) {
            color = colorCache.get(keyWord);
        } else {
            color = ColorUtils.generateColor();
        }
        TextDrawable drawable;
        if (keyWord != null && keyWord.length() > 0) {
            drawable = getDrawableBuilder().build(keyWord.charAt(0) + "", color);
            colorCache.put(keyWord, color);
        } else {
            drawable = getDrawableBuilder().build("A", color);
            colorCache.put(keyWord, color);
        }

        return drawable;
    }

    /**
     * Static variant that builds a new builder on each call and only reads the shared cache. A
     * keyword that is not cached gets a newly generated color on every call, and nothing is
     * stored.
     */
    public static Drawable createLetterDrawable(String keyWord) {
        int color;
        if (colorCache.containsKey(keyWord)) {
            color = colorCache.get(keyWord);
        } else {
            color = ColorUtils.generateColor();
        }
        TextDrawable drawable;
        if (keyWord != null && keyWord.length() > 0) {
            drawable = TextDrawable.builder()
                    .beginConfig()
                    .toUpperCase()
                    .endConfig()
                    .rect()
                    .build(keyWord.charAt(0) + "", color);
        } else {
            drawable = TextDrawable.builder()
                    .beginConfig()
                    .toUpperCase()
                    .endConfig()
                    .rect().build("A", color);
        }
        return drawable;
    }

    /**
     * Returns the cached tile color for keyWord. If there is none, it returns a newly generated
     * color without storing it, so an uncached keyword can get a different color on each call.
     */
    public static int getCachedColor(String keyWord) {
        if (colorCache.containsKey(keyWord)) {
            return colorCache.get(keyWord);
        } else {
            return ColorUtils.generateColor();
        }
    }

    /**
     * Lazily creates the single loader. The context passed on the first call builds it, and
     * context arguments on later calls are ignored.
     */
    public static ArtworkLoader getInstance(Context context) {
        if (instance == null)
            instance = new ArtworkLoader(context);

        return instance;
    }

    /**
     * Pauses every request started by this class, since all of them carry the same tag;
     * resumeLoads restarts them.
     */
    public void pauseLoads() {
        picasso.pauseTag("picasso_tag");
    }

    public void resumeLoads() {
        picasso.resumeTag("picasso_tag");
    }

    /**
     * Loads filePath with no placeholder and no memory-cache storage, applies the palette
     * transformation, and reports the bitmap and its swatch through callback. A null, empty or
     * literal "null" path (any case) starts nothing, and no callback method is invoked.
     */
    public void loadArtwork(ImageView view, String filePath, final ArtworkCallback callback) {
        if (filePath != null && !filePath.equalsIgnoreCase("") && !filePath.equalsIgnoreCase("null")) {
            PaletteTransformation.PaletteTarget target = new PaletteTransformation.PaletteTarget() {
                @Override
                protected void onPaletteLoaded(Bitmap bitmap, Palette.Swatch swatch) {
                    if (callback != null)
                        callback.onLoaded(bitmap, swatch);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    if (callback != null)
                        callback.onFailed();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    if (callback != null)
                        callback.onPrepareLoad();
                }
            };
            // Picasso holds targets only weakly, so storing the target as the view's tag keeps it
            // reachable until the load finishes. With a null view nothing else references it.
            if (view != null)
                view.setTag(target);
            picasso
                    .load(filePath)
                    .tag("picasso_tag")
                    .noPlaceholder()
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .transform(PaletteTransformation.getInstance())
                    .into(target);
        }
    }
    /**
     * Uses the same transformation and no-store policy as loadArtwork, but writes into a
     * caller-owned target. The path is passed through without screening, and the caller must keep
     * target referenced.
     */
    public void loadInto(final Target target, String filePath) {
        picasso
                .load(filePath)
                .tag("picasso_tag")
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .transform(PaletteTransformation.getInstance())
                .into(target);
    }

    /**
     * Plain image load with a placeholder. Passing null text views and useSwatch false means
     * PalettePicassoTarget recolors nothing.
     */
    public void loadWithPlaceholder(final ImageView view, String path, int size, String fallBackWord) {
        loadPaletteDefault(view, path, size, fallBackWord, null, null, null, null, false);
    }

    /**
     * Uses size code 16 for the resource placeholder, and bypasses the memory cache for both
     * reading and writing.
     */
    public void loadWithLetter(final ImageView view, String path, String fallBackWord) {
        loadInternal(view, path, 16, fallBackWord, true, null);
    }

    public interface PlaceholderCallback {
        void onSuccess();

        void onError();
    }

    /**
     * Shared body of loadWithLetter and loadWithVisibility. The placeholder is the keyword's
     * letter tile in letter mode, otherwise the drawable for size, and noCache adds NO_CACHE and
     * NO_STORE. A screened-out path starts nothing, and callback is never called.
     */
    private void loadInternal(final ImageView view, String path, int size, final String fallBackWord, boolean noCache, final PlaceholderCallback callback) {
        if (path != null && !path.equalsIgnoreCase("") && !path.equalsIgnoreCase("null")) {
            RequestCreator request = picasso.load(path).tag("picasso_tag");

            if (letterPlaceholder) {
                request.placeholder(getLetterDrawable(fallBackWord));
            } else {
                request.placeholder(getPlaceholderResource(size));
            }

            if (noCache) {
                request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            }

            if (letterPlaceholder)
                PlaceholderUtils.onLetterPlaceholderUsed();

            request.into(view, new Callback() {
                @Override
                public void onSuccess() {
                    isLetterPlaceholder();
                    if (callback != null) callback.onSuccess();
                }

                @Override
                public void onError() {
                    // On failure in letter mode, the view shows the letter tile for fallBackWord,
                    // reusing its cached color. callback.onError follows in either mode.
                    if (letterPlaceholder)
                        view.setImageDrawable(getLetterDrawable(fallBackWord));

                    if (callback != null) callback.onError();
                }
            });
        }
    }

    /**
     * Switching letter mode off clears the shared color cache and drops the builder, so tiles
     * shown after switching back on may get new colors. Switching it on prebuilds the builder.
     */
    public void setLetterPlaceholder(boolean letterPlaceholder) {
        this.letterPlaceholder = letterPlaceholder;
        if (!this.letterPlaceholder) {
            colorCache.clear();
            drawableBuilder = null;
        } else {
            getDrawableBuilder();
        }
    }

    /**
     * Evicts path from Picasso's memory cache, so the next load of that path is fetched again.
     */
    public void invalidate(String path) {
        picasso.invalidate(path);
    }

    public boolean isLetterPlaceholder() {
        return letterPlaceholder;
    }

    /**
     * Shows the view when the image loads and hides it with GONE on error. With a screened-out
     * path the visibility is left unchanged.
     */
    public void loadWithVisibility(final ImageView view, String path, int size, final String fallBackWord) {
        loadInternal(view, path, size, fallBackWord, false, new PlaceholderCallback() {
            @Override
            public void onSuccess() {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                view.setVisibility(View.GONE);
            }
        });
    }

    public void loadPaletteDefault(final ImageView view, String path, int size, String fallBackWord, final TextView title, final TextView line2, final TextView line3, final View background, final boolean useSwatch) {
        loadPalette(view, path, size, fallBackWord, title, line2, line3, background, useSwatch, null);
    }

    /**
     * Loads path into view with the palette transformation. PalettePicassoTarget then colors
     * background and the three text views from the swatch or the fallback colors, and reports to
     * callback. A screened-out path leaves the views and callback untouched.
     */
    public void loadPalette(final ImageView view, String path, int size, String fallBackWord, final TextView title, final TextView line2, final TextView line3, final View background, final boolean useSwatch, final PlaceholderCallback callback) {
        if (path != null && !path.equalsIgnoreCase("") && !path.equalsIgnoreCase("null")) {
            RequestCreator request = picasso.load(path).tag("picasso_tag");

            if (letterPlaceholder) {
                request.placeholder(getLetterDrawable(fallBackWord));
            } else {
                request.placeholder(getPlaceholderResource(size));
            }
            request.transform(PaletteTransformation.getInstance())
                    .into(view, new PalettePicassoTarget(this, view, background, title, line2, line3, callback, useSwatch));
        }
    }

    /**
     * Callback for loadArtwork: onPrepareLoad when the request is submitted, then either onLoaded
     * with the bitmap and swatch, or onFailed.
     */
    public interface ArtworkCallback {
        void onFailed();

        void onLoaded(Bitmap bitmap, Palette.Swatch swatch);

        void onPrepareLoad();
    }
}
