/*
 * Keeps a queue of media store song ids, an index into it and one MediaPlayer, and exposes them to
 * the screens through the binder returned by onBind. Queue edits (open, enqueue, moveQueueItem,
 * removeTrack, removeTracks, clearQueue) all end in queueChanged, and any change of the current
 * song goes through moveTo, which reads the song's columns with readSong, prepares the player in
 * load and then calls play or only announces the paused state. onCompletion and the sleep task
 * drive the same moveTo path without a caller. Each change is broadcast to this package only and
 * mirrored in the notification, which keeps the service in the foreground while playing.
 */
package com.zenrivo.stylemusicnokiax6.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.activities.MainActivity;
import com.zenrivo.stylemusicnokiax6.blur.BlurOptions;
import com.zenrivo.stylemusicnokiax6.blur.StackBlur;
import com.zenrivo.stylemusicnokiax6.database.HistoryDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Plays a queue of media store songs. The screens bind it in the app's own process and call it
 * through {@link IMusicService}; it tells them about changes with the MusicService.* broadcasts.
 * Play counts, ratings and favourites go to {@link HistoryDatabase}. The loaders call some
 * methods from their worker threads, so the queue is only touched while holding the service's
 * lock.
 */
public class MusicService extends Service implements IMusicService, MediaPlayer.OnCompletionListener {

    /**
     * Broadcast actions the screens listen for; moveTo adds the song id as the "id" extra of
     * META_CHANGED and modeChanged adds both modes to MODE_CHANGED. REFRESH is received by the
     * service itself through refreshReceiver.
     */
    public static final String QUEUE_CHANGED = "MusicService.QUEUE_CHANGED";
    public static final String META_CHANGED = "MusicService.META_CHANGED";
    public static final String PLAYSTATE_CHANGED = "MusicService.PLAYSTATE_CHANGED";
    public static final String MODE_CHANGED = "MusicService.MODE_CHANGED";
    public static final String REFRESH = "MusicService.REFRESH";
    /**
     * Sent by setVolume after the player volume changes.
     */
    public static final String VOLUME_CHANGED = "volume_change";

    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;
    /**
     * readSong reads these by index 0 to 5, so the order here must match the getString and getLong
     * calls there.
     */
    private static final String[] SONG_COLUMNS = {
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DATA};

    /**
     * Returned for every bind; Stub.asInterface gives this service back to the screens.
     */
    private final IBinder binder = new IMusicService.Stub(this);
    /**
     * Media store ids in play order; one id may occur more than once, which is why removeTrack
     * removes every match.
     */
    private final ArrayList<Long> queue = new ArrayList<>();
    /** Positions left by next and setQueuePosition in shuffle mode, so previous can go back. */
    private final ArrayList<Integer> history = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Index of the current song in queue, -1 when nothing is loaded; empty resets it and moveTo
     * sets it.
     */
    private int position = -1;
    private MediaPlayer player;
    /**
     * prepared is true only after a successful load; playing follows start and pause; counted
     * keeps play from adding more than one play to the history for each load.
     */
    private boolean prepared, playing, counted;
    /**
     * shuffleMode is 0 or 1 and repeatMode 0, 1 or 2, because their setters map every other value
     * to 0.
     */
    private int shuffleMode, repeatMode;
    /**
     * Kept between 0 and 1 by setVolume and applied again by load, since reset drops the player
     * volume.
     */
    private float volume = 1f;

    /**
     * Columns of the current song as read by readSong; -1 and null when no song is loaded or its
     * row was not found.
     */
    private long audioId = -1, albumId = -1, artistId = -1;
    private String title, artist, album, path;

    /**
     * Runs sleepTask on the main thread.
     */
    private Handler handler;
    /**
     * sleepTimerRunning is reported by isSleepTimerRunning; pauseAtSongEnd is set by sleepTask
     * when the song should finish first and is consumed by onCompletion.
     */
    private boolean sleepTimerRunning, letSongComplete, pauseAtSongEnd;
    private SharedPreferences options;
    private HistoryDatabase historyDatabase;

    /**
     * Fires when the timer ends: with letSongComplete and a song playing it only asks onCompletion
     * to hold the next song, otherwise it pauses at once and ends the timer.
     */
    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            // Locks the service because the binder methods may touch the same flags from other
            // threads.
            synchronized (MusicService.this) {
                if (letSongComplete && playing) {
                    pauseAtSongEnd = true;
                } else {
                    sleepTimerRunning = false;
                    pause();
                }
            }
        }
    };

    /**
     * Runs refreshQueue whenever a REFRESH broadcast arrives, so the queue can drop songs removed
     * from the media store.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshQueue();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the main looper so the sleep task runs there whatever thread setSleepTimer was
        // called from.
        handler = new Handler(Looper.getMainLooper());
        player = new MediaPlayer();
        options = getSharedPreferences("playback_options", MODE_PRIVATE);
        historyDatabase = HistoryDatabase.getInstance(this);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(refreshReceiver, new IntentFilter(REFRESH));
        // Notification channels exist only from Android O; updateNotification posts to this
        // channel, and low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system after being killed; the service lives through its bindings.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The pending sleep task is removed first so it cannot reach the player after release.
        handler.removeCallbacks(sleepTask);
        unregisterReceiver(refreshReceiver);
        stopForeground(true);
        player.release();
        super.onDestroy();
    }

    // ---- queue ----

    @Override
    public synchronized void open(long[] ids, int position) {
        // An empty or null list leaves the current queue and song untouched.
        if (ids == null || ids.length == 0) {
            return;
        }
        queue.clear();
        for (long id : ids) {
            queue.add(id);
        }
        queueChanged();
        // An out-of-range start falls back to the first song, e.g. position 7 with three ids
        // starts at index 0.
        moveTo(position >= 0 && position < ids.length ? position : 0, true);
    }

    @Override
    public synchronized void enqueue(long[] ids, int action) {
        if (ids == null || ids.length == 0) {
            return;
        }
        boolean wasEmpty = queue.isEmpty();
        // Action 1 inserts right after the current song: with position 2, ids {x, y} land at 3 and
        // 4. Any other action, or no current song, appends.
        int at = action == 1 && position >= 0 ? position + 1 : queue.size();
        for (long id : ids) {
            queue.add(at++, id);
        }
        queueChanged();
        // Starts playing only when the queue had nothing to play before; otherwise the current
        // song goes on.
        if (wasEmpty) {
            moveTo(0, true);
        }
    }

    @Override
    public synchronized long[] getQueue() {
        long[] ids = new long[queue.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = queue.get(i);
        }
        return ids;
    }

    @Override
    public synchronized int getQueuePosition() {
        return position;
    }

    @Override
    public synchronized void setQueuePosition(int index) {
        // Indexes outside the queue are ignored; remember records the old position so prev can
        // return to it in shuffle mode.
        if (index >= 0 && index < queue.size()) {
            remember();
            moveTo(index, true);
        }
    }

    @Override
    public synchronized int moveQueueItem(int from, int to) {
        int size = queue.size();
        if (from < 0 || from >= size || to < 0 || to >= size || from == to) {
            return position;
        }
        // The entry is taken out and reinserted, so entries between from and to shift by one;
        // position follows. Example: playing index 3, moving 1 to 5 shifts the playing song down
        // to 2.
        queue.add(to, queue.remove(from));
        if (position == from) {
            position = to;
        } else if (from < position && to >= position) {
            position--;
        } else if (from > position && to <= position) {
            position++;
        }
        queueChanged();
        return position;
    }

    @Override
    public synchronized int removeTrack(long id) {
        int removed = 0;
        // Walks from the end so removing an entry does not shift the indexes still to be checked.
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (queue.get(i) == id) {
                removed += removeRange(i, i);
            }
        }
        if (removed > 0) {
            queueChanged();
        }
        return removed;
    }

    @Override
    public synchronized int removeTracks(int first, int last) {
        int removed = removeRange(first, last);
        if (removed > 0) {
            queueChanged();
        }
        return removed;
    }

    @Override
    public synchronized void clearQueue() {
        queue.clear();
        queueChanged();
        // empty resets the player and metadata after the queue is cleared, so nothing stays loaded
        // from the old queue.
        empty();
    }

    /**
     * Takes the entries first..last out of the queue. When the playing song goes, the song that
     * moves up into its place (or the first one) is loaded, playing if the removed one was.
     */
    private int removeRange(int first, int last) {
        // Clamps the range to the queue, so a range partly outside still removes the part inside
        // and one wholly outside returns 0.
        first = Math.max(first, 0);
        last = Math.min(last, queue.size() - 1);
        if (last < first) {
            return 0;
        }
        int count = last - first + 1;
        queue.subList(first, last + 1).clear();
        // Shuffle history holds indexes, which no longer match once entries are removed.
        history.clear();
        // Entries before the current song shift it down by count: playing index 7, removing 2..4
        // leaves it at 4.
        if (position > last) {
            position -= count;
        } else if (position >= first) {
            if (queue.isEmpty()) {
                empty();
            } else {
                // The entry now at first is the one that followed the removed range; if the range
                // reached the end, playback goes back to index 0.
                moveTo(first < queue.size() ? first : 0, playing);
            }
        }
        return count;
    }

    /** Drops the queued songs that are no longer in the media store and re-reads the playing one. */
    synchronized void refreshQueue() {
        if (queue.isEmpty()) {
            return;
        }
        Set<Long> found = new HashSet<>();
        // Collects every id the media store still has, then keeps only the queue entries found
        // there.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                found.add(cursor.getLong(0));
            }
            cursor.close();
        }
        int removed = 0;
        // Backwards, for the same reason as in removeTrack.
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (!found.contains(queue.get(i))) {
                removed += removeRange(i, i);
            }
        }
        if (removed > 0) {
            queueChanged();
        }
        // The current song is read again even when nothing was removed, so changed tags reach the
        // screens and the notification.
        if (position >= 0) {
            readSong(queue.get(position));
            send(new Intent(META_CHANGED));
            updateNotification();
        }
    }

    // ---- playback ----

    @Override
    public synchronized boolean isPlaying() {
        return playing;
    }

    @Override
    public synchronized void play() {
        if (queue.isEmpty()) {
            return;
        }
        // Without a prepared song, play loads one first, choosing index 0 when nothing was
        // selected; if load fails, prepared stays false and the player is not started, though the
        // state is still broadcast.
        if (!prepared) {
            if (position < 0) {
                position = 0;
                readSong(queue.get(0));
                send(new Intent(META_CHANGED));
            }
            load();
        }
        if (prepared) {
            player.start();
            playing = true;
            // counted is reset by load, so pausing and resuming the same song adds one play, not
            // one per resume.
            if (!counted) {
                counted = true;
                historyDatabase.addPlay(audioId);
            }
        }
        send(new Intent(PLAYSTATE_CHANGED));
        updateNotification();
    }

    @Override
    public synchronized void pause() {
        if (playing) {
            player.pause();
            playing = false;
            send(new Intent(PLAYSTATE_CHANGED));
            updateNotification();
        }
    }

    @Override
    public synchronized void stop() {
        // The position and metadata stay, so a later play reloads the same song from its start.
        player.reset();
        prepared = false;
        playing = false;
        send(new Intent(PLAYSTATE_CHANGED));
        stopForeground(true);
    }

    @Override
    public synchronized void next() {
        int next = nextPosition();
        if (next >= 0) {
            remember();
            moveTo(next, true);
        }
    }

    @Override
    public synchronized void prev() {
        int size = queue.size();
        if (size == 0) {
            return;
        }
        int previous;
        // In shuffle mode prev first returns to recorded positions; without them it steps back one
        // index, and from index 0 wraps to the last song unless repeat is none, where it does
        // nothing.
        if (isShuffling() && !history.isEmpty()) {
            previous = history.remove(history.size() - 1);
        } else if (position > 0) {
            previous = position - 1;
        } else if (repeatMode != 0) {
            previous = size - 1;
        } else {
            return;
        }
        moveTo(previous, true);
    }

    @Override
    public synchronized long position() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public synchronized long duration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public synchronized void seek(long position) {
        if (prepared) {
            // Clamps the target to 0..duration before the int cast required by seekTo.
            player.seekTo((int) Math.max(0, Math.min(position, player.getDuration())));
        }
    }

    /**
     * Goes on after a song ends: the same song again on repeat one, else the next one. At the
     * end of the queue with repeat none, or when the sleep timer or stop_after_each_song asks
     * for it, the next song is loaded without playing.
     */
    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        // The hold must be decided before pauseAtSongEnd is cleared, which also ends the sleep
        // timer.
        boolean hold = pauseAtSongEnd || isOptionOn("stop_after_each_song");
        if (pauseAtSongEnd) {
            pauseAtSongEnd = false;
            sleepTimerRunning = false;
        }
        // Repeat mode 2 replays the same index; otherwise nextPosition picks the song, -1 meaning
        // the queue has ended.
        int next = repeatMode == 2 ? position : nextPosition();
        if (next < 0) {
            hold = true;
            next = position;
        }
        moveTo(next, !hold);
    }

    /** The song after the playing one: a random other one when shuffling, -1 at the end of the queue with repeat none. */
    private int nextPosition() {
        int size = queue.size();
        if (size == 0) {
            return -1;
        }
        if (isShuffling() && size > 1) {
            // Draws from size - 1 values and skips the current index, so a different song always
            // comes: size 5 at position 2 draws 0..3 and maps 2 and 3 to 3 and 4.
            int next = random.nextInt(size - 1);
            return next >= position ? next + 1 : next;
        }
        if (position + 1 < size) {
            return position + 1;
        }
        // At the last index repeat none stops (-1), while repeat all or repeat one wraps to 0;
        // repeat one only replays the same song in onCompletion.
        return repeatMode == 0 ? -1 : 0;
    }

    private boolean isShuffling() {
        // Either the service's own shuffle mode or the "play_random" option sent by the screens
        // turns random order on.
        return shuffleMode == 1 || isOptionOn("play_random");
    }

    private void remember() {
        // Records positions only while shuffling, the only case in which prev reads the history.
        if (isShuffling() && position >= 0) {
            history.add(position);
        }
    }

    /** Makes the song at index the current one and starts it when play is set. */
    private void moveTo(int index, boolean play) {
        position = index;
        readSong(queue.get(index));
        load();
        send(new Intent(META_CHANGED).putExtra("id", audioId));
        if (play) {
            play();
        } else {
            send(new Intent(PLAYSTATE_CHANGED));
            updateNotification();
        }
    }

    /** Prepares the player with the current song's file; prepared stays false when it can't be read. */
    private void load() {
        // The player is reset before each new data source, and the flags cleared, so a failed load
        // leaves nothing marked playable.
        player.reset();
        prepared = false;
        playing = false;
        counted = false;
        if (path == null) {
            return;
        }
        try {
            // prepare is synchronous and runs on the calling thread; any failure is logged and the
            // player reset again.
            player.setDataSource(path);
            player.prepare();
            player.setVolume(volume, volume);
            player.setOnCompletionListener(this);
            prepared = true;
        } catch (Exception e) {
            Log.e("MusicService", "cannot play " + path, e);
            player.reset();
        }
    }

    /**
     * Clears every piece of current-song state and drops the foreground notification when no song
     * is left.
     */
    private void empty() {
        player.reset();
        prepared = false;
        playing = false;
        position = -1;
        audioId = albumId = artistId = -1;
        title = artist = album = path = null;
        history.clear();
        send(new Intent(META_CHANGED));
        send(new Intent(PLAYSTATE_CHANGED));
        stopForeground(true);
    }

    private void readSong(long id) {
        // Fields are cleared before the query so a song missing from the media store keeps a null
        // path, which load treats as unplayable.
        audioId = id;
        albumId = artistId = -1;
        title = artist = album = path = null;
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONG_COLUMNS, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                title = cursor.getString(0);
                artist = cursor.getString(1);
                album = cursor.getString(2);
                albumId = cursor.getLong(3);
                artistId = cursor.getLong(4);
                path = cursor.getString(5);
            }
            cursor.close();
        }
    }

    // ---- the playing song ----

    @Override
    public synchronized long getAudioId() {
        return audioId;
    }

    @Override
    public synchronized long getArtistId() {
        return artistId;
    }

    @Override
    public synchronized long getAlbumId() {
        return albumId;
    }

    @Override
    public synchronized String getTrackName() {
        return title;
    }

    @Override
    public synchronized String getArtistName() {
        return artist;
    }

    @Override
    public synchronized String getAlbumName() {
        return album;
    }

    @Override
    public synchronized String getPath() {
        return path;
    }

    @Override
    public synchronized int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    // ---- modes and volume ----

    @Override
    public synchronized int getShuffleMode() {
        return shuffleMode;
    }

    @Override
    public synchronized void setShuffleMode(int mode) {
        shuffleMode = mode == 1 ? 1 : 0;
        history.clear();
        modeChanged();
    }

    @Override
    public synchronized int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public synchronized void setRepeatMode(int mode) {
        repeatMode = mode == 1 || mode == 2 ? mode : 0;
        modeChanged();
    }

    @Override
    public synchronized float getVolume() {
        return volume;
    }

    @Override
    public synchronized void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
        player.setVolume(this.volume, this.volume);
        send(new Intent(VOLUME_CHANGED));
    }

    // ---- favourites and rating of the playing song ----

    @Override
    public synchronized boolean isFavorite() {
        // Favourites and ratings are stored by audioId, so without a loaded song they read as not
        // set and writes are ignored.
        return audioId >= 0 && historyDatabase.isFavorite(audioId);
    }

    @Override
    public synchronized void toggleFavorite() {
        if (audioId >= 0) {
            historyDatabase.setFavorite(audioId, !historyDatabase.isFavorite(audioId));
        }
    }

    @Override
    public synchronized float getRating() {
        return audioId >= 0 ? historyDatabase.getRating(audioId) : 0f;
    }

    @Override
    public synchronized void setRating(float rating) {
        if (audioId >= 0) {
            historyDatabase.setRating(audioId, rating);
        }
    }

    // ---- sleep timer ----

    @Override
    public synchronized void setSleepTimer(int minutes, boolean letSongComplete) {
        handler.removeCallbacks(sleepTask);
        this.letSongComplete = letSongComplete;
        pauseAtSongEnd = false;
        sleepTimerRunning = true;
        // Any running timer is replaced; minutes are converted in long arithmetic, e.g. 30 minutes
        // posts the task 1,800,000 ms ahead.
        handler.postDelayed(sleepTask, minutes * 60000L);
    }

    @Override
    public synchronized void cancelSleepTimer() {
        handler.removeCallbacks(sleepTask);
        sleepTimerRunning = false;
        pauseAtSongEnd = false;
    }

    @Override
    public synchronized boolean isSleepTimerRunning() {
        return sleepTimerRunning;
    }

    // ---- options sent by the screens ----

    @Override
    public void setOption(String key, String value) {
        // Not synchronized: apply saves the value in SharedPreferences, which isOptionOn reads on
        // the next check.
        options.edit().putString(key, value).apply();
    }

    private boolean isOptionOn(String key) {
        // Only the exact string "true" counts as on; a missing key or any other value is off.
        return "true".equals(options.getString(key, null));
    }

    // ---- art ----

    /**
     * The playing song's album art scaled to the options' size and blurred, or null when the
     * song has none.
     */
    public Bitmap getBlurredBitmap(BlurOptions options) {
        long album;
        // Only albumId is read under the lock, so the query and decoding below do not hold other
        // callers.
        synchronized (this) {
            album = albumId;
        }
        if (album < 0 || options.width <= 0 || options.height <= 0) {
            return null;
        }
        String artPath = null;
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?",
                new String[]{String.valueOf(album)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                artPath = cursor.getString(0);
            }
            cursor.close();
        }
        Bitmap art = artPath != null ? BitmapFactory.decodeFile(artPath) : null;
        if (art == null) {
            return null;
        }
        // Scales to the requested size first, so StackBlur works on the final size whatever the
        // art's own size.
        return StackBlur.blur(Bitmap.createScaledBitmap(art, options.width, options.height, true), options);
    }

    // ---- broadcasts and notification ----

    private void queueChanged() {
        // Any queue edit can move indexes, so the shuffle history is dropped with each change.
        history.clear();
        send(new Intent(QUEUE_CHANGED));
    }

    private void modeChanged() {
        send(new Intent(MODE_CHANGED).putExtra("repeat_mode", repeatMode)
                .putExtra("shuffle_mode", shuffleMode));
    }

    private void send(Intent intent) {
        // setPackage limits delivery to this app's own receivers.
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    /** Shows the playing song; a tap opens the player screen. It stays in the foreground while playing. */
    private void updateNotification() {
        // With no current song the notification is removed.
        if (position < 0) {
            stopForeground(true);
            return;
        }
        Intent open = new Intent(this, MainActivity.class).putExtra("notify", true)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE only exists from Android M, so older versions get FLAG_UPDATE_CURRENT
        // alone.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(artist)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, flags))
                .setOngoing(playing)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // While playing, the notification keeps the service in the foreground; when paused the
        // service leaves the foreground but the notification is posted again under the same id, so
        // it stays visible without being ongoing.
        if (playing) {
            startForeground(NOTIFICATION_ID, builder.build());
        } else {
            stopForeground(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
        }
    }
}
