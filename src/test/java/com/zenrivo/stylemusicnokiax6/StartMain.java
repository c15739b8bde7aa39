/*
 * Fills the media store either from a folder tree named by a system property or from generated
 * tones. It then drives MainActivity through three states: after any startup dialog is dismissed,
 * after the first library row is tapped, and with the drawer open. Before each text dump and
 * screenshot, settle draws frames and advances the clock, so the output shows the screen after
 * panels stop moving. printTexts and firstList walk the view tree depth first and consider only
 * shown views.
 */
package com.zenrivo.stylemusicnokiax6;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.activities.MainActivity;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The start command (see README): launches MainActivity in Robolectric, which plays the phone,
 * with the MusicService bound and the media stand-in holding the audio files of the folder that
 * -Dmusic.folder names (without it, a few short WAV files it writes itself). It prints the texts
 * the main screen shows, taps the first song of the library, and saves screenshots under
 * target/screenshots/. Run: mvn -q test -Dtest=StartMain [-Dmusic.folder=/path/to/music]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMain {

    /**
     * Extensions are compared lower-cased, so Song.MP3 counts as mp3.
     */
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "ogg", "flac", "wav", "wma");

    @Test
    public void start() throws Exception {
        TestHost.installMedia();
        String folder = System.getProperty("music.folder");
        // Files are added in the order collected, which is sorted within each folder.
        List<File> files = folder != null ? audioFiles(new File(folder), new ArrayList<File>()) : makeSongs();
        for (File file : files) {
            addToMediaStore(file);
        }
        System.out.println("Media store: " + files.size() + " songs from "
                + (folder != null ? folder : "files written for this start"));
        MainActivity activity = TestHost.startMain().get();

        // A dialog shown at start has its text printed and is then dismissed. The looper runs
        // afterwards, so the following steps work on the main screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print("Dialog", dialog.getWindow().getDecorView());
            dialog.dismiss();
            idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        settle(root);
        print("Main screen", root);
        screenshot(root, "main.png");

        RecyclerView list = firstList(activity.findViewById(R.id.container));
        // With an empty library no row exists, so the tap and the playing screenshot are skipped.
        if (list != null && list.getChildCount() > 0) {
            list.getChildAt(0).performClick();
            settle(root);
            print("After tapping the first song", root);
            screenshot(root, "playing.png");
        }
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation.
        drawer.openDrawer(GravityCompat.START, false);
        settle(root);
        print("Drawer", activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView());
        screenshot(root, "drawer.png");
    }

    private static List<File> audioFiles(File dir, List<File> found) {
        // listFiles returns null for a folder it cannot list, which is then skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            // Sorting by path makes the song order the same on every run.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (file.isDirectory()) {
                    audioFiles(file, found);
                } else if (AUDIO.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                    found.add(file);
                }
            }
        }
        return found;
    }

    /** Reads title, artist, album and length from the file's tags, falling back to its name. */
    private static void addToMediaStore(File file) {
        // The name without its extension is the default title, and the parent folder's name is the
        // default album.
        String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
        String title = name;
        String artist = "<unknown>";
        String album = file.getParentFile().getName();
        int seconds = 0;
        try {
            AudioFile audio = AudioFileIO.read(file);
            // Track length comes in whole seconds.
            seconds = audio.getAudioHeader().getTrackLength();
            Tag tag = audio.getTag();
            if (tag != null) {
                title = orElse(tag.getFirst(FieldKey.TITLE), title);
                artist = orElse(tag.getFirst(FieldKey.ARTIST), artist);
                album = orElse(tag.getFirst(FieldKey.ALBUM), album);
            }
        } catch (Exception e) {
            // Any failure to read the file leaves the defaults in place and is only printed.
            System.out.println("No tags read from " + file + ": " + e);
        }
        // Length is at least one second, so a failed read or a 0 s header stores 1000 ms.
        TestHost.addFile(file, title, artist, album, Math.max(seconds, 1) * 1000);
    }

    private static String orElse(String value, String fallback) {
        // Empty tag values count as missing, so the file name or folder name stays.
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** Writes three short WAV files (mono 8 kHz tones) to play when no folder is named. */
    private static List<File> makeSongs() throws IOException {
        // This is a relative path: the files land under the working directory's target folder and
        // are overwritten on each run.
        File dir = new File("target/start-music");
        dir.mkdirs();
        List<File> files = new ArrayList<>();
        String[] names = {"Blue Morning", "Evening Walk", "Night Train"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i] + ".wav");
            int rate = 8000;
            // 8000 samples per second for 3, 4 and 5 seconds gives 24000, 32000 and 40000 one-byte
            // samples.
            int samples = rate * (3 + i);
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                // DataOutputStream writes big-endian, so every number in the header is
                // byte-reversed to the little-endian order WAV uses.
                out.writeBytes("RIFF");
                // The RIFF size is the 36 header bytes that follow this field plus one byte per
                // sample.
                out.writeInt(Integer.reverseBytes(36 + samples));
                out.writeBytes("WAVEfmt ");
                out.writeInt(Integer.reverseBytes(16));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeInt(Integer.reverseBytes(rate));
                out.writeInt(Integer.reverseBytes(rate));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeShort(Short.reverseBytes((short) 8));
                out.writeBytes("data");
                out.writeInt(Integer.reverseBytes(samples));
                for (int s = 0; s < samples; s++) {
                    // Samples are unsigned 8-bit values centred on 128; amplitude 60 keeps them
                    // within 68..188. The tone is 220 Hz times i + 1: 220, 440 and 660 Hz.
                    out.write((int) (128 + 60 * Math.sin(2 * Math.PI * 220 * (i + 1) * s / rate)));
                }
            }
            files.add(file);
        }
        return files;
    }

    private static RecyclerView firstList(View view) {
        // A list that is not shown is passed over, and the search goes on into later children.
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = firstList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Draws frames for a second of the clock so that sliding panels finish moving. */
    private static void settle(View root) {
        // One bitmap is reused for all 60 frames; 60 steps of 16 ms advance the clock by 960 ms.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            root.draw(new Canvas(frame));
            // Each step runs the main looper's tasks that fall due within the next 16 ms.
            idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    private static void print(String heading, View root) {
        System.out.println("== " + heading);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty text that is at least partly on screen is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(View root, String name) throws IOException {
        File dir = new File("target/screenshots");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
