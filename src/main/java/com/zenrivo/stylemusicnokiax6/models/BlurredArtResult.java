package com.zenrivo.stylemusicnokiax6.models;

import android.graphics.drawable.TransitionDrawable;

/**
 * The player's background: a fade from the art shown before to the new blurred art.
 */
public final class BlurredArtResult {

    public final TransitionDrawable drawable;

    public BlurredArtResult(TransitionDrawable drawable) {
        this.drawable = drawable;
    }
}
