package us.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenrivo.stylemusicnokiax6.R;

import us.music.utils.StoreUtils;

/**
 * Writing to the developer.
 */
public final class EmailUtils {

    private EmailUtils() {
    }

    /** Opens a new mail to address in the user's mail app. */
    public static void sendEmail(Context context, String address) {
        StoreUtils.start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)),
                R.string.lib_no_email_app);
    }
}
