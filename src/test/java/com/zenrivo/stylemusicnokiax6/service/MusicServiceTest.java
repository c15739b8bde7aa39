/*
 * Tests MusicService through the IMusicService proxy that MusicUtils binds, as the screens use it.
 * setUp adds three songs of 200, 250 and 300 seconds, binds the service, and runs the main looper
 * so the connection callback sets bound. Each test calls MusicUtils or the proxy, then moves the
 * main looper's clock with idle() to let playback time pass. The tests cover playback, seeking,
 * next and previous under repeat and shuffle, queue edits, the sleep timer, ratings, deletion and
 * end-of-song rules.
 */
package com.zenrivo.stylemusicnokiax6.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;

import com.zenrivo.stylemusicnokiax6.TestHost;
import com.zenrivo.stylemusicnokiax6.database.HistoryDatabase;
import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's jobs, driven through MusicUtils on the bound service as the screens drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * The service object from TestHost, used for its shadow's foreground notification.
     */
    private MusicService service;
    /**
     * Set only in onServiceConnected. It stays null until setUp runs the looper.
     */
    private IMusicService bound;
    private long a, b, c;
    private long[] all;

    @Before
    public void setUp() throws Exception {
        TestHost.installMedia();
        a = TestHost.addSong("Alpha", "Ann", "First", 200000);
        b = TestHost.addSong("Beta", "Bob", "Second", 250000);
        c = TestHost.addSong("Gamma", "Cid", "Third", 300000);
        all = new long[]{a, b, c};
        service = TestHost.bindService();
        MusicUtils.bindToService(TestHost.app(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound = IMusicService.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, null);
        // The connection callback is delivered only when the main looper runs. Without this step,
        // every test would get a null proxy.
        idle(0);
    }

    private static void idle(long ms) {
        // idleFor moves the fake clock ahead by ms and runs every task due in that time, so
        // playback time moves with it. idle(0) runs only the tasks already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsAListFromAPositionAndTellsTheScreens() {
        // Position 1 of [a, b, c] starts "Beta".
        MusicUtils.playAll(bound, all, 0, 1);

        assertEquals(b, MusicUtils.getCurrentAudioId(bound));
        assertEquals("Beta", MusicUtils.getTitle(bound));
        assertEquals("Bob", MusicUtils.getArtist(bound));
        assertEquals(1, MusicUtils.getQueuePosition(bound));
        assertEquals(250000, MusicUtils.getDuration(bound));
        assertTrue(MusicUtils.isPlaying(bound));
        // Only the song played so far is counted, so the top five hold just b.
        assertArrayEquals(new long[]{b}, HistoryDatabase.getInstance(TestHost.app()).getMostPlayed(5));
        boolean metaSent = false;
        for (Intent intent : shadowOf(TestHost.app()).getBroadcastIntents()) {
            // Any broadcast with the META_CHANGED action counts. Their order does not matter.
            metaSent |= MusicService.META_CHANGED.equals(intent.getAction());
        }
        assertTrue(metaSent);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's tap intent carries "notify" set to true.
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra("notify", false));
    }

    @Test
    public void playPauseAndSeek() {
        MusicUtils.playAll(bound, all, 0, 0);
        idle(2000);
        // 2000 ms of clock time gives a position of 2000.
        assertEquals(2000, MusicUtils.getPosition(bound));

        MusicUtils.togglePlayback(bound);
        idle(3000);
        assertFalse(MusicUtils.isPlaying(bound));
        // While paused, the 3000 ms that pass leave the position at 2000.
        assertEquals(2000, MusicUtils.getPosition(bound));

        MusicUtils.seekTo(90000, bound);
        MusicUtils.togglePlayback(bound);
        idle(1000);
        assertTrue(MusicUtils.isPlaying(bound));
        // The seek sets 90000, and 1000 ms of play then gives 91000.
        assertEquals(91000, MusicUtils.getPosition(bound));
    }

    @Test
    public void nextAndPreviousHonourRepeatAndShuffle() throws Exception {
        MusicUtils.playAll(bound, all, 0, 0);
        MusicUtils.nextTrack(bound);
        assertEquals(b, MusicUtils.getCurrentAudioId(bound));
        // From b, the first previous goes to a and the second stays on a, since repeat none does
        // not wrap.
        MusicUtils.previousTrack(bound);
        MusicUtils.previousTrack(bound);
        assertEquals("repeat none stops at the start", a, MusicUtils.getCurrentAudioId(bound));

        // With repeat mode 1, previous from a wraps to c, and next from c wraps back to a.
        bound.setRepeatMode(1);
        MusicUtils.previousTrack(bound);
        assertEquals(c, MusicUtils.getCurrentAudioId(bound));
        MusicUtils.nextTrack(bound);
        assertEquals(a, MusicUtils.getCurrentAudioId(bound));

        bound.setRepeatMode(0);
        bound.setQueuePosition(2);
        // At the last position with repeat none, next stays on c.
        MusicUtils.nextTrack(bound);
        assertEquals("repeat none stops at the end", c, MusicUtils.getCurrentAudioId(bound));

        bound.setShuffleMode(1);
        MusicUtils.nextTrack(bound);
        long shuffled = MusicUtils.getCurrentAudioId(bound);
        // With shuffle, next from c gives another song. The one after it depends on the shuffle.
        assertNotEquals(c, shuffled);
        MusicUtils.previousTrack(bound);
        // Previous follows the play history, so it returns to c and not to the song before it in
        // the queue.
        assertEquals("previous goes back to the song played before", c, MusicUtils.getCurrentAudioId(bound));
    }

    @Test
    public void queueItemsMoveAndGo() throws Exception {
        MusicUtils.playAll(bound, all, 0, 1);

        // The return value follows the playing song. b starts at 1, moves to 0, so the queue is
        // [b, a, c]. Then 0 moves to 2, giving [a, c, b] with b at 2.
        assertEquals(0, MusicUtils.moveQueueItem(bound, 1, 0));
        assertEquals(2, MusicUtils.moveQueueItem(bound, 0, 2));
        assertArrayEquals(new long[]{a, c, b}, MusicUtils.getQueue(bound));

        // Removing only index 2 removes one track, the playing b. Playback carries on with the
        // first song, a.
        assertEquals(1, bound.removeTracks(2, 2));
        assertEquals("the first song follows the removed last one", a, MusicUtils.getCurrentAudioId(bound));
        assertTrue(MusicUtils.isPlaying(bound));
        // Removing by id c returns the count removed, 1, leaving only a.
        assertEquals(1, MusicUtils.removeTrack(bound, c, false));
        assertArrayEquals(new long[]{a}, MusicUtils.getQueue(bound));
    }

    @Test
    public void sleepTimerPausesAndCanBeCancelled() throws Exception {
        MusicUtils.playAll(bound, all, 0, 0);
        // One minute, so the 61000 ms idles pass the timer's end.
        bound.setSleepTimer(1, false);
        assertTrue(MusicUtils.isSleepTimerRunning(bound));
        bound.cancelSleepTimer();
        assertFalse(MusicUtils.isSleepTimerRunning(bound));
        idle(61000);
        // Once cancelled, the timer does not pause playback.
        assertTrue(MusicUtils.isPlaying(bound));

        bound.setSleepTimer(1, false);
        idle(61000);
        assertFalse(MusicUtils.isPlaying(bound));
        assertFalse(MusicUtils.isSleepTimerRunning(bound));

        MusicUtils.togglePlayback(bound);
        // With true, the timer lets the current song end. At 61 s, a still has time left of its
        // 200 s, so it keeps playing until the next idle.
        bound.setSleepTimer(1, true);
        idle(61000);
        assertTrue("the song may finish", MusicUtils.isPlaying(bound));
        idle(200000);
        assertFalse(MusicUtils.isPlaying(bound));
        assertFalse(MusicUtils.isSleepTimerRunning(bound));
    }

    @Test
    public void ratingAndFavouriteStayWithTheSong() throws Exception {
        MusicUtils.playAll(bound, all, 0, 0);
        // The rating and favourite are set on a, the playing song.
        bound.setRating(3.5f);
        MusicUtils.toggleFavorite(bound);
        MusicUtils.nextTrack(bound);
        // b has no rating or favourite of its own.
        assertEquals(0f, MusicUtils.getRating(bound), 0f);
        assertFalse(MusicUtils.isFavorite(bound));

        MusicUtils.previousTrack(bound);
        // Going back to a brings back its 3.5 rating and favourite.
        assertEquals(3.5f, MusicUtils.getRating(bound), 0f);
        assertTrue(MusicUtils.isFavorite(bound));
    }

    @Test
    public void deletedSongsLeaveDiskMediaStoreAndQueue() {
        MusicUtils.playAll(bound, all, 0, 0);
        // The file path is read before deletion so the file can be checked afterwards.
        String path = query(b);

        // One call removes the file, the media store row and the queue entry.
        MusicUtils.deleteIds(bound, TestHost.app(), new long[]{b});
        assertFalse(new File(path).exists());
        assertEquals(null, query(b));
        assertArrayEquals(new long[]{a, c}, MusicUtils.getQueue(bound));

        // a song gone from the media store by other means goes from the queue on a refresh
        TestHost.app().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(c)});
        // The REFRESH broadcast makes the service drop queue entries whose media store rows are
        // gone. idle(0) delivers it.
        TestHost.app().sendBroadcast(new Intent(MusicService.REFRESH));
        idle(0);
        assertArrayEquals(new long[]{a}, MusicUtils.getQueue(bound));
    }

    @Test
    public void endOfSongRules() throws Exception {
        MusicUtils.playAll(bound, all, 0, 0);
        // Mode 2 is repeat one. 200100 ms is 100 ms past a's 200000 ms end.
        bound.setRepeatMode(2);
        idle(200100);
        assertEquals("repeat one plays the song again", a, MusicUtils.getCurrentAudioId(bound));
        assertTrue(MusicUtils.isPlaying(bound));

        bound.setRepeatMode(0);
        MusicUtils.setPlaybackOption(bound, "stop_after_each_song", true);
        // With stop_after_each_song, a's end moves the queue on to b but does not start it.
        idle(200100);
        assertEquals(b, MusicUtils.getCurrentAudioId(bound));
        assertFalse("stop_after_each_song waits before the next song", MusicUtils.isPlaying(bound));

        MusicUtils.setPlaybackOption(bound, "stop_after_each_song", false);
        bound.setQueuePosition(2);
        // 300100 ms is 100 ms past c's 300000 ms end. c is last, so with repeat none the queue
        // stays on c, stopped, at position 0.
        idle(300100);
        assertEquals(c, MusicUtils.getCurrentAudioId(bound));
        assertFalse("repeat none stops at the end of the queue", MusicUtils.isPlaying(bound));
        assertEquals(0, MusicUtils.getPosition(bound));
    }

    private static String query(long id) {
        Cursor cursor = TestHost.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media._ID + "=?",
                new String[]{String.valueOf(id)}, null);
        // Returns the file path in the DATA column, or null when no row has that id.
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }
}
