package us.music.activities;

/**
 * What the library's screens ask of the app's main activity.
 */
public final class BaseActivity {

    private BaseActivity() {
    }

    public interface ActivityCallbacks {

        /** @return the drawable id of the app's launcher icon */
        int getLauncherIcon();

        /** Makes the player show the service's current state again. */
        void refreshPlayer();

        /** Marks the screen to be refreshed at its next check. */
        void markPending();
    }
}
