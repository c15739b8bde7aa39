package com.zenrivo.stylemusicnokiax6.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.service.IMusicService;
import com.zenrivo.stylemusicnokiax6.service.MusicService;

import java.io.File;

/**
 * The screens' way to the music service: binding it, and calls that take the service as the
 * screen holds it. That is null until the service is connected; then the getters answer 0, -1,
 * null, false or an empty queue and the actions do nothing.
 */
public final class MusicUtils {

    private MusicUtils() {
    }

    /** One screen's binding to the music service. */
    public static class ServiceToken {
        final ServiceConnection connection;

        ServiceToken(ServiceConnection connection) {
            this.connection = connection;
        }
    }

    /** The binding a BaseMusicServiceActivity holds, made and released like any ServiceToken. */
    public static final class PlaybackHelper extends ServiceToken {
        PlaybackHelper(ServiceConnection connection) {
            super(connection);
        }
    }

    /**
     * Starts the service, so that it goes on playing when the screens unbind, and binds it to the
     * connection. Returns null when it cannot be bound.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection connection, Intent intent) {
        return bind(context, connection) ? new ServiceToken(connection) : null;
    }

    public static void unbindFromService(Context context, ServiceToken token) {
        if (token != null) {
            context.unbindService(token.connection);
        }
    }

    public static PlaybackHelper createPlaybackHelper(Activity activity, ServiceConnection connection, Intent intent) {
        return bind(activity, connection) ? new PlaybackHelper(connection) : null;
    }

    public static void destroyPlaybackHelper(Context context, PlaybackHelper helper) {
        unbindFromService(context, helper);
    }

    private static boolean bind(Context context, ServiceConnection connection) {
        Intent service = new Intent(context, MusicService.class);
        context.startService(service);
        return context.bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    private interface Call<T> {
        T on(IMusicService service) throws RemoteException;
    }

    private interface Action {
        void on(IMusicService service) throws RemoteException;
    }

    private static <T> T ask(IMusicService service, T none, Call<T> call) {
        if (service == null) {
            return none;
        }
        try {
            return call.on(service);
        } catch (RemoteException e) {
            return none;
        }
    }

    private static void tell(IMusicService service, Action action) {
        if (service != null) {
            try {
                action.on(service);
            } catch (RemoteException ignored) {
            }
        }
    }

    // ---- queue ----

    /**
     * Action 0 replaces the queue with the ids and plays the one at position; 1 puts them after
     * the playing song and 2 at the end of the queue.
     */
    public static void queueIds(IMusicService service, long[] ids, int action, final int position) {
        if (ids == null || ids.length == 0) {
            return;
        }
        if (action == 0) {
            tell(service, s -> s.open(ids, position));
        } else {
            tell(service, s -> s.enqueue(ids, action));
        }
    }

    public static void playIds(IMusicService service, long[] ids, int action, int position) {
        queueIds(service, ids, action, position);
    }

    public static void playAll(IMusicService service, long[] ids, int action, int position) {
        queueIds(service, ids, action, position);
    }

    /** Puts the ids at the end of the queue and says how many went in. */
    public static void addToQueue(IMusicService service, Context context, long[] ids) {
        if (service != null && ids != null && ids.length > 0) {
            queueIds(service, ids, 2, 0);
            Toast.makeText(context, context.getString(R.string.playback_added_to_queue, ids.length),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static long[] getQueue(IMusicService service) {
        return ask(service, new long[0], IMusicService::getQueue);
    }

    public static long[] getQueueSnapshot(IMusicService service) {
        return getQueue(service);
    }

    public static int getQueueSize(IMusicService service) {
        return getQueue(service).length;
    }

    public static int getQueueCount(IMusicService service) {
        return getQueueSize(service);
    }

    public static int getQueuePosition(IMusicService service) {
        return ask(service, -1, IMusicService::getQueuePosition);
    }

    /** Returns the playing position after the move, or -1 without a service. */
    public static int moveQueueItem(IMusicService service, int from, int to) {
        return ask(service, -1, s -> s.moveQueueItem(from, to));
    }

    /** Takes every entry of the song out of the queue and returns how many there were. */
    public static int removeTrack(IMusicService service, long id, boolean notify) {
        return ask(service, 0, s -> s.removeTrack(id));
    }

    /**
     * Deletes the songs' files (through the stored SD card tree when the file can't be deleted
     * directly), then their media store rows and their queue entries, and asks the lists to
     * reload. A song whose file stays is left as it is.
     */
    public static void deleteIds(IMusicService service, Context context, long[] ids) {
        ContentResolver resolver = context.getContentResolver();
        for (long id : ids) {
            String[] args = {String.valueOf(id)};
            String path = null;
            Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media._ID + "=?", args, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            File file = path != null ? new File(path) : null;
            if (file == null || !file.exists() || file.delete() || deleteFromTree(context, file)) {
                resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?", args);
                removeTrack(service, id, true);
            }
        }
        context.sendBroadcast(new Intent(MusicService.REFRESH).setPackage(context.getPackageName()));
    }

    /** Deletes a file on the SD card through the card's root tree that the user granted. */
    private static boolean deleteFromTree(Context context, File file) {
        String tree = PreferenceManager.getDefaultSharedPreferences(context).getString("external_sd_uri", null);
        if (tree == null) {
            return false;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(tree));
        // "/storage/<card>/dir/file": the tree is the card, so the walk starts below it
        String[] parts = file.getAbsolutePath().split("/");
        for (int i = 3; i < parts.length && document != null; i++) {
            document = document.findFile(parts[i]);
        }
        return document != null && document.delete();
    }

    // ---- playback ----

    public static boolean isPlaying(IMusicService service) {
        return ask(service, false, IMusicService::isPlaying);
    }

    public static void startPlayback(IMusicService service) {
        tell(service, IMusicService::play);
    }

    public static void togglePlayback(IMusicService service) {
        tell(service, s -> {
            if (s.isPlaying()) {
                s.pause();
            } else {
                s.play();
            }
        });
    }

    public static void nextTrack(IMusicService service) {
        tell(service, IMusicService::next);
    }

    public static void previousTrack(IMusicService service) {
        tell(service, IMusicService::prev);
    }

    /** Position in milliseconds. */
    public static void seekTo(int position, IMusicService service) {
        tell(service, s -> s.seek(position));
    }

    /** Milliseconds played of the current song, -1 without a service. */
    public static int getPosition(IMusicService service) {
        return ask(service, -1L, IMusicService::position).intValue();
    }

    /** Length of the current song in milliseconds, 0 when there is none. */
    public static int getDuration(IMusicService service) {
        return ask(service, 0L, IMusicService::duration).intValue();
    }

    public static int getAudioSessionId(IMusicService service) {
        return ask(service, 0, IMusicService::getAudioSessionId);
    }

    // ---- the playing song ----

    public static long getCurrentAudioId(IMusicService service) {
        return ask(service, -1L, IMusicService::getAudioId);
    }

    public static long getSongId(IMusicService service) {
        return getCurrentAudioId(service);
    }

    /** What the artwork of the playing song is looked up by: its media store id as text, or null. */
    public static String getSourceKey(IMusicService service) {
        long id = getCurrentAudioId(service);
        return id >= 0 ? String.valueOf(id) : null;
    }

    public static String getTitle(IMusicService service) {
        return ask(service, null, IMusicService::getTrackName);
    }

    public static String getArtist(IMusicService service) {
        return ask(service, null, IMusicService::getArtistName);
    }

    public static String getAlbum(IMusicService service) {
        return ask(service, null, IMusicService::getAlbumName);
    }

    public static long getArtistId(IMusicService service) {
        return ask(service, -1L, IMusicService::getArtistId);
    }

    public static long getAlbumId(IMusicService service) {
        return ask(service, -1L, IMusicService::getAlbumId);
    }

    public static String getPath(IMusicService service) {
        return ask(service, null, IMusicService::getPath);
    }

    public static String getFilePath(IMusicService service) {
        return getPath(service);
    }

    public static boolean isFavorite(IMusicService service) {
        return ask(service, false, IMusicService::isFavorite);
    }

    public static void toggleFavorite(IMusicService service) {
        tell(service, IMusicService::toggleFavorite);
    }

    /** The playing song's rating, or null when nothing is loaded. */
    public static Float getRating(IMusicService service) {
        return ask(service, null, s -> s.getAudioId() >= 0 ? s.getRating() : null);
    }

    // ---- modes, volume, timer, options ----

    public static int getShuffleMode(IMusicService service) {
        return ask(service, 0, IMusicService::getShuffleMode);
    }

    public static int getRepeatMode(IMusicService service) {
        return ask(service, 0, IMusicService::getRepeatMode);
    }

    /** Player volume from 0 to 1. */
    public static float getVolumeRatio(IMusicService service) {
        return ask(service, 0f, IMusicService::getVolume);
    }

    public static void setVolumeFraction(IMusicService service, float volume) {
        tell(service, s -> s.setVolume(volume));
    }

    public static boolean isSleepTimerRunning(IMusicService service) {
        return ask(service, false, IMusicService::isSleepTimerRunning);
    }

    public static void putInt(IMusicService service, String key, int value) {
        setPlaybackOption(service, key, String.valueOf(value));
    }

    public static void setPlaybackOption(IMusicService service, String key, int value) {
        setPlaybackOption(service, key, String.valueOf(value));
    }

    public static void setPlaybackOption(IMusicService service, String key, boolean value) {
        setPlaybackOption(service, key, String.valueOf(value));
    }

    public static void setPlaybackOption(IMusicService service, String key, String value) {
        tell(service, s -> s.setOption(key, value));
    }
}
