package com.zenrivo.stylemusicnokiax6.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * The calls the screens make on the music service. The service runs in the app's own process, so
 * the binder it returns from onBind is a {@link Stub} that hands the service itself back.
 */
public interface IMusicService {

    /** Binder of the in-process service. */
    class Stub extends Binder {

        private final IMusicService service;

        public Stub(IMusicService service) {
            this.service = service;
        }

        /**
         * @return the service behind the binder, or null when it is not this app's service
         */
        public static IMusicService asInterface(IBinder binder) {
            return binder instanceof Stub ? ((Stub) binder).service : null;
        }
    }

    /** Replaces the queue with the ids and starts playing at position. */
    void open(long[] ids, int position) throws RemoteException;

    /** action 1 puts the ids after the playing song, 2 (or any other) at the end of the queue. */
    void enqueue(long[] ids, int action) throws RemoteException;

    long[] getQueue() throws RemoteException;

    int getQueuePosition() throws RemoteException;

    void setQueuePosition(int index) throws RemoteException;

    /** Moves the queue entry at from to to and returns the playing position after the move. */
    int moveQueueItem(int from, int to) throws RemoteException;

    /** Removes every queue entry of the song and returns how many were removed. */
    int removeTrack(long id) throws RemoteException;

    /** Removes the queue entries from first to last, both included, and returns how many. */
    int removeTracks(int first, int last) throws RemoteException;

    void clearQueue() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    long position() throws RemoteException;

    long duration() throws RemoteException;

    void seek(long position) throws RemoteException;

    long getAudioId() throws RemoteException;

    long getArtistId() throws RemoteException;

    long getAlbumId() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getArtistName() throws RemoteException;

    String getAlbumName() throws RemoteException;

    String getPath() throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    /** 0 off, 1 on. */
    int getShuffleMode() throws RemoteException;

    void setShuffleMode(int mode) throws RemoteException;

    /** 0 none, 1 all, 2 the current song. */
    int getRepeatMode() throws RemoteException;

    void setRepeatMode(int mode) throws RemoteException;

    /** Player volume, 0 to 1. */
    float getVolume() throws RemoteException;

    void setVolume(float volume) throws RemoteException;

    boolean isFavorite() throws RemoteException;

    void toggleFavorite() throws RemoteException;

    /** Rating of the playing song, 0 to 5. */
    float getRating() throws RemoteException;

    void setRating(float rating) throws RemoteException;

    /** Pauses playback after minutes, or at the end of the song then playing when letSongComplete. */
    void setSleepTimer(int minutes, boolean letSongComplete) throws RemoteException;

    void cancelSleepTimer() throws RemoteException;

    boolean isSleepTimerRunning() throws RemoteException;

    /** Keeps a setting sent by the screens; the service acts on the ones that name its rules. */
    void setOption(String key, String value) throws RemoteException;
}
