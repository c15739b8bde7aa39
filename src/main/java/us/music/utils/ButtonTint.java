package us.music.utils;

import android.content.res.ColorStateList;
import android.support.v4.widget.ImageViewCompat;
import android.widget.ImageView;

/**
 * Tints a button's icon; a colour filter set on the button later draws over the tint.
 */
public final class ButtonTint {

    private ButtonTint() {
    }

    public static void tint(ImageView button, ColorStateList tint) {
        ImageViewCompat.setImageTintList(button, tint);
    }
}
