/*
 * Background loader that passes its context, placeholder drawable and bitmap to
 * CoverArtHelper.createCover and returns whatever that produces. The two inputs are fixed at
 * construction.
 */
package com.zenrivo.stylemusicnokiax6.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zenrivo.stylemusicnokiax6.cover.CoverArtHelper;

import us.music.loader.BaseLoader;

public final class CoverArtLoader extends BaseLoader {
    private Bitmap bitmap;
    private Drawable placeholder;

    @Override
    public Object loadInBackground() {
        return CoverArtHelper.getInstance().createCover(getContext(), placeholder, bitmap);
    }

    public CoverArtLoader(Context context, Drawable placeholder, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        this.placeholder = placeholder;
    }
}
