package us.music.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.zenrivo.stylemusicnokiax6.R;

/**
 * Android version checks and the SD card access request.
 */
public final class SystemUtils {

    /** The request code the screens' onActivityResult takes the picked SD card folder under. */
    public static final int REQUEST_SD_CARD = 100;

    private SystemUtils() {
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Tells the user to pick the root folder of the storage named, and opens the folder picker;
     * the pick comes back to the activity's onActivityResult under {@link #REQUEST_SD_CARD}.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showSdCardRequired(Activity activity, String storageName) {
        Toast.makeText(activity, activity.getString(R.string.lib_sd_card_required, storageName),
                Toast.LENGTH_LONG).show();
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_SD_CARD);
    }
}
