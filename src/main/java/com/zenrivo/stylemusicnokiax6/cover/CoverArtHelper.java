package com.zenrivo.stylemusicnokiax6.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.zenrivo.stylemusicnokiax6.blur.BlurOptions;
import com.zenrivo.stylemusicnokiax6.blur.StackBlur;
import com.zenrivo.stylemusicnokiax6.models.BlurredArtResult;

/**
 * Makes the player's blurred background from a song's art.
 */
public final class CoverArtHelper {

    private static final CoverArtHelper INSTANCE = new CoverArtHelper();

    public static CoverArtHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Blurs the art and returns a fade to it from the drawable shown now (transparent when
     * none), or null when there is no art to blur.
     */
    public BlurredArtResult createCover(Context context, Drawable oldDrawable, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap blurred = StackBlur.blur(bitmap, new BlurOptions(bitmap.getWidth(), bitmap.getHeight()));
        if (blurred == null) {
            return null;
        }
        Drawable from = oldDrawable;
        if (from instanceof TransitionDrawable) {
            // the last fade ended on its second layer, which is what shows now
            from = ((TransitionDrawable) from).getDrawable(1);
        } else if (from == null) {
            from = new ColorDrawable(Color.TRANSPARENT);
        }
        TransitionDrawable fade = new TransitionDrawable(new Drawable[]{from,
                new BitmapDrawable(context.getResources(), blurred)});
        fade.setCrossFadeEnabled(true);
        return new BlurredArtResult(fade);
    }
}
