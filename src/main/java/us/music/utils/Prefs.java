package us.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player screen's settings, each read under the key the screen's preference listener
 * handles for it. Values come live from the app's settings on each call.
 */
public final class Prefs {

    /** Keys of the gesture slots: swipe down, swipe up, tap, double tap, queue item, queue swipe. */
    private static final String[] GESTURE_KEYS = {
            "top_to_bottom", "bottom_to_top", "single_tap", "double_tap",
            "queue_item_action", "queue_swipe_action"
    };
    /** Actions of the slots before the user picks: collapse, playlist, play/pause, favourite, remove, remove. */
    private static final int[] GESTURE_DEFAULTS = {4, 5, 6, 2, 0, 0};

    private final AppPrefs prefs;
    private final SharedPreferences preferences;

    private Prefs(AppPrefs prefs) {
        this.prefs = prefs;
        this.preferences = prefs.getPreferences();
    }

    public static Prefs of(Context context) {
        return new Prefs(AppPrefs.getInstance(context));
    }

    /** Reads an int, also when a list preference stored it as a String; 0 when unset. */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    /** @return the switch under key, off when unset */
    public boolean getFlag(String key) {
        return preferences.getBoolean(key, false);
    }

    /** @return true when the picture embedded in the file is preferred to the media store's art */
    public boolean isHighQuality() {
        return preferences.getBoolean("prefer_embedded", false);
    }

    public boolean useSystemVolume() {
        return preferences.getBoolean("use_system_volume", false);
    }

    /** The purchase flag; nothing in the app sets it. */
    public boolean isPro() {
        return prefs.isProVersion();
    }

    /** @param slot 0..5, see GESTURE_KEYS */
    public int getGestureAction(int slot) {
        return prefs.getInt(GESTURE_KEYS[slot], GESTURE_DEFAULTS[slot]);
    }

    /** @return 0 artwork colours, 1 theme colour, 2 black or white */
    public int getMiniBackgroundMode() {
        return prefs.getInt("mini_background", 1);
    }

    public boolean getUseArtistImage() {
        return preferences.getBoolean("use_artist_image_playing_view", false);
    }

    public boolean getShowEq() {
        return preferences.getBoolean("show_eq", true);
    }

    public boolean getShowSleepTimer() {
        return preferences.getBoolean("show_sleep_timer", true);
    }

    public boolean getLetterPlaceholder() {
        return preferences.getBoolean("letter_placeholder", true);
    }

    public boolean getStopAfterEachSong() {
        return preferences.getBoolean("stop_after_each_song", false);
    }

    public boolean getPauseOnPhoneCall() {
        return preferences.getBoolean("pause_on_phone_call", true);
    }

    public boolean getArtistImageLockScreen() {
        return preferences.getBoolean("use_artist_image_lock_screen", false);
    }

    public boolean getTintNotification() {
        return preferences.getBoolean("tint_notification", false);
    }

    public boolean getResumeAfterCall() {
        return preferences.getBoolean("resume_after_phone_call", true);
    }

    public boolean getIgnoreOtherApps() {
        return preferences.getBoolean("ignore_other_apps", false);
    }

    public boolean getBlurLockScreen() {
        return preferences.getBoolean("blur_album_art_lock_screen", false);
    }

    public boolean getBlurWidget() {
        return preferences.getBoolean("blur_album_art_widget", false);
    }

    public boolean getArtistImageWidget() {
        return preferences.getBoolean("use_artist_image_widget", false);
    }

    public boolean getEnableLockscreen() {
        return preferences.getBoolean("enable_lockscreen", true);
    }

    public boolean getLockScreenAlbumArt() {
        return preferences.getBoolean("lock_screen_album_art", true);
    }

    public boolean getPauseOnDisconnect() {
        return preferences.getBoolean("pause_on_disconnect", true);
    }

    public boolean getObeyHeadset() {
        return preferences.getBoolean("obey_headset", true);
    }

    public boolean getPauseOnFocusLost() {
        return preferences.getBoolean("pause_on_focus_lost", true);
    }

    public boolean getResumeOnConnect() {
        return preferences.getBoolean("resume_on_connect", false);
    }

    public boolean getFlipToPause() {
        return preferences.getBoolean("flip_to_pause", false);
    }

    public boolean getShake() {
        return preferences.getBoolean("shake", false);
    }

    public boolean getSupportPlugin() {
        return preferences.getBoolean("support_plugin", false);
    }

    /** @return true when "previous" restarts a song that has played a while */
    public boolean getPrevious() {
        return preferences.getBoolean("previous", true);
    }

    public boolean getCrossFade() {
        return preferences.getBoolean("cross_fade", false);
    }

    public boolean getCrossFadeSongs() {
        return preferences.getBoolean("cross_fade_songs", false);
    }

    /** Headset button actions: 0 play/pause, 1 next, 2 previous. */
    public int getSinglePress() {
        return prefs.getInt("single_press", 0);
    }

    public int getDoublePress() {
        return prefs.getInt("double_press", 1);
    }

    public int getTriplePress() {
        return prefs.getInt("triple_press", 2);
    }

    public boolean getShowTotalTracks() {
        return preferences.getBoolean("show_total_tracks", false);
    }

    /** @return minutes the paused service waits before it stops */
    public int getServiceTimeout() {
        return prefs.getInt("service_timeout", 5);
    }

    public int getFlipThreshold() {
        return prefs.getInt("flip_threshold", 5);
    }

    /** @return volume in percent set when a headset connects */
    public int getHeadsetVolume() {
        return prefs.getInt("headset_connect_volume", 50);
    }

    public int getShakeThreshold() {
        return prefs.getInt("shake_threshold", 5);
    }

    public boolean getPrevTrackButton() {
        return preferences.getBoolean("previous_track_button", true);
    }

    public boolean getInvertNotification() {
        return preferences.getBoolean("invert_notification", false);
    }
}
