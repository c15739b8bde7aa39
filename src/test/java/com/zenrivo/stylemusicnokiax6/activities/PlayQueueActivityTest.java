/*
 * Drives the player panel of MainActivity and checks both the service's state and what the panel
 * draws. GraphicsMode NATIVE makes views draw real pixels, so colours can be read back from
 * bitmaps. The controls are used as a user would use them: clicks, a key press, a touch drag and a
 * popup menu pick. The main looper or drawFrames is then run so that posted updates and animations
 * finish before the asserts. Songs come from TestHost, which also tells MediaPlayer each song's
 * duration.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;
import com.zenrivo.stylemusicnokiax6.service.IMusicService;
import com.zenrivo.stylemusicnokiax6.ui.ScreenLists;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import us.music.utils.ThemeColors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayQueueActivityTest {

    /** The header's colour as drawn: its middle pixel. */
    private static int headerColor(MainActivity activity) {
        // Draws the header into an off-screen bitmap of its own size and samples the centre, which
        // gives the colour a user sees whatever drawable produces it. A header with zero size
        // would make createBitmap throw.
        View header = activity.findViewById(R.id.player_header_bg);
        Bitmap bitmap = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(bitmap));
        return bitmap.getPixel(header.getWidth() / 2, header.getHeight() / 2);
    }

    private static int colorAfter(MainActivity activity, String mode) {
        // commit writes the value before the looper is idled, so the activity can react to the
        // change before the header is drawn.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("background", mode).commit();
        idleMainLooper();
        return headerColor(activity);
    }

    @Test
    public void theThemeModeSettingColoursThePlayerHeader() {
        TestHost.installMedia();
        // The settings screen stores the list value as text.
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit()
                .putString("background", "3").commit();
        MainActivity activity = TestHost.startMain().get();
        // Mode 3: black or white with the base theme.
        int baseColor = ContextCompat.getColor(activity, activity.isDarkTheme() ? R.color.black : R.color.white);
        // Mode 3 was stored before the activity started, and the later modes are switched while it
        // runs.
        assertEquals(baseColor, headerColor(activity));
        // Mode 2: the theme colour; each later mode shows its own colour, not one tinted by it.
        assertEquals(ThemeColors.current().getBackgroundColor(), colorAfter(activity, "2"));
        // Mode 1: the overlay over the blurred art.
        assertEquals(ContextCompat.getColor(activity, R.color.transparent_little), colorAfter(activity, "1"));
        // Switching back to 3 after mode 1 must restore the plain colour, so no earlier mode's
        // colour may remain.
        assertEquals(baseColor, colorAfter(activity, "3"));
    }

    /** Starts the main screen with one song of three minutes playing. */
    private static MainActivity playingOneSong() throws Exception {
        TestHost.installMedia();
        long id = TestHost.addSong("Evening", "Ben", "Second", 180000);
        MainActivity activity = TestHost.startMain().get();
        // Index 0 starts the first id, and idling lets the player start, so each test begins with
        // the song playing.
        activity.getMusicService().open(new long[]{id}, 0);
        idleMainLooper();
        return activity;
    }

    @Test
    public void seekingWithTheSliderShowsThePositionNotTheLength() throws Exception {
        MainActivity activity = playingOneSong();

        // The host's player finishes a seek on the next loop turn, so the song is put at one
        // minute first; then the user drops the slider's thumb there.
        activity.getMusicService().seek(60000);
        idleMainLooper();
        // The slider reports 60000 ms, and the label must read 1:00, the position, not 3:00, the
        // song's length.
        activity.onValueChanged(60000);

        assertEquals("1:00", ((TextView) activity.findViewById(R.id.songCurrentDuration)).getText().toString());
    }

    @Test
    public void thePlayerButtonsPauseShuffleAndRepeat() throws Exception {
        MainActivity activity = playingOneSong();
        IMusicService service = activity.getMusicService();
        assertTrue(service.isPlaying());

        // Each button is clicked once: play pauses the song, and shuffle and repeat each move from
        // mode 0 to mode 1.
        activity.findViewById(R.id.btnPlay).performClick();
        activity.findViewById(R.id.btnShuffle).performClick();
        activity.findViewById(R.id.btnRepeat).performClick();
        idleMainLooper();

        assertFalse(service.isPlaying());
        assertEquals(1, service.getShuffleMode());
        assertEquals(1, service.getRepeatMode());
        // A second click on play resumes the song.
        activity.findViewById(R.id.btnPlay).performClick();
        assertTrue(service.isPlaying());
    }

    @Test
    public void changingTheStarsStoresThePlayingSongsRating() throws Exception {
        MainActivity activity = playingOneSong();
        IMusicService service = activity.getMusicService();

        // The user moves the stars up a step with the arrow key.
        RatingBar stars = (RatingBar) activity.findViewById(R.id.songrating);
        // A single right-arrow step must leave the service reporting a rating of exactly 1.
        stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

        assertEquals(1f, service.getRating(), 0.001f);
    }

    @Test
    public void swipingTheArtToTheNextPagePlaysTheNextSong() throws Exception {
        TestHost.installMedia();
        // Songs of an hour, so that none ends by itself while the pages scroll.
        long first = TestHost.addSong("Evening", "Ben", "Second", 3600000);
        long second = TestHost.addSong("Night", "Ben", "Second", 3600000);
        MainActivity activity = TestHost.startMain().get();
        // Two songs give the art pager two pages. drag1 opens the panel, and drawing frames lets
        // the panel finish sliding so the pager has a size before the swipe.
        activity.getMusicService().open(new long[]{first, second}, 0);
        ViewPager art = (ViewPager) activity.findViewById(R.id.songimage);
        ScreenLists.await(() -> art.getAdapter().getCount() == 2);
        activity.findViewById(R.id.drag1).performClick();
        TestHost.drawFrames(activity);

        // A finger drags the art from the right edge to the left one.
        float y = art.getHeight() / 2f, width = art.getWidth();
        long down = SystemClock.uptimeMillis();
        // Ten events, 20 ms apart, move x from 0.9 of the width down by 0.09 each step; step 9,
        // the release, is at 0.9 - 0.81 = 0.09 of the width.
        for (int step = 0; step <= 9; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            art.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, width * (0.9f - step * 0.09f), y, 0));
        }
        // Frames are drawn again so the pager's scroll settles on page 1 before it is read.
        TestHost.drawFrames(activity);

        assertEquals(1, art.getCurrentItem());
        // Settling on page 1 must switch the service to the second song.
        assertEquals(second, activity.getMusicService().getAudioId());
    }

    /** Taps the player's overflow button and the item with the title in the menu's popup window. */
    private static void pickFromPlayerMenu(MainActivity activity, int title) {
        activity.findViewById(R.id.playoption).performClick();
        idleMainLooper();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The overflow menu opens in its own popup window, which is the last view added to the
        // window manager.
        ViewGroup popup = (ViewGroup) windows.get(windows.size() - 1);
        ListView menu = (ListView) ((ViewGroup) popup.getChildAt(0)).getChildAt(0);
        for (int item = 0; item < menu.getCount(); item++) {
            // Items are matched by title, so the pick does not depend on the menu's order. If no
            // title matches, nothing is clicked.
            if (activity.getString(title).equals(((MenuItem) menu.getItemAtPosition(item)).getTitle().toString())) {
                menu.performItemClick(null, item, item);
            }
        }
        idleMainLooper();
    }

    /** Writes an MP3 of ten silent frames, tagged with the lyrics if there are any, and adds it as a song. */
    private static long addMp3(String title, String lyrics) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".mp3");
        file.getParentFile().mkdirs();
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF; // MPEG-1 layer III, 128 kbit/s, 44.1 kHz, mono
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 10; i++) {
                out.write(frame);
            }
        }
        // Only a song with lyrics gets a tag, so the other file stays bare frames.
        if (lyrics != null) {
            AudioFile audio = AudioFileIO.read(file);
            audio.getTagOrCreateAndSetDefault().setField(FieldKey.LYRICS, lyrics);
            audio.commit();
        }
        // MediaPlayer is told the three-minute duration given here, not the length of the ten
        // frames.
        return TestHost.addFile(file, title, "Ben", "Second", 180000);
    }

    @Test
    public void showLyricsShowsTheSongsEmbeddedLyricsOrSaysItHasNone() throws Exception {
        TestHost.installMedia();
        long withLyrics = addMp3("Sung", "La la la");
        long without = addMp3("Spoken", null);
        MainActivity activity = TestHost.startMain().get();
        // Sung plays first, and Next later moves to Spoken.
        activity.getMusicService().open(new long[]{withLyrics, without}, 0);
        activity.findViewById(R.id.drag1).performClick();
        TestHost.drawFrames(activity);

        TextView lyrics = (TextView) activity.findViewById(R.id.lyrics);
        pickFromPlayerMenu(activity, R.string.show_embedded_lyrics);
        // The lyrics may appear after the pick returns, so the text is awaited.
        ScreenLists.await(() -> "La la la".equals(lyrics.getText().toString()));
        assertEquals("La la la", lyrics.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyrics_scroll).getVisibility());

        // Next moves to Spoken, whose file has no tag, so the same view must switch to the
        // not-found text.
        activity.findViewById(R.id.btnNext).performClick();
        String none = activity.getString(R.string.no_embedded_lyrics_found);
        ScreenLists.await(() -> none.equals(lyrics.getText().toString()));
        assertEquals(none, lyrics.getText().toString());
    }

    @Test
    public void theVolumeButtonsTurnThePlayerDownAndUp() throws Exception {
        TestHost.installMedia();
        // The preference is written before the activity starts, because the volume row is expected
        // to be visible from launch.
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit()
                .putBoolean("show_volume_controls", true).commit();
        MainActivity activity = TestHost.startMain().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_volume).getVisibility());

        activity.findViewById(R.id.img_volume_down).performClick();
        // Two clicks down then one up give 0.8 and then 0.9, so each click moves the volume by 0.1
        // from a start of 1.
        activity.findViewById(R.id.img_volume_down).performClick();
        assertEquals(0.8f, activity.getMusicService().getVolume(), 0.001f);
        activity.findViewById(R.id.img_volume_up).performClick();
        assertEquals(0.9f, activity.getMusicService().getVolume(), 0.001f);
    }
}
