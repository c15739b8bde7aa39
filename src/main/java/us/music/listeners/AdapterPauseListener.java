package us.music.listeners;

/**
 * An adapter owner that stops loading images while its list scrolls.
 */
public interface AdapterPauseListener {

    void pauseAdapter();

    void resumeAdapter();
}
