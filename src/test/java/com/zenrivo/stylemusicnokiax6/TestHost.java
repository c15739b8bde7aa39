package com.zenrivo.stylemusicnokiax6;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.zenrivo.stylemusicnokiax6.activities.MainActivity;
import com.zenrivo.stylemusicnokiax6.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import host.media.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Sets up the phone for a test: the media stand-in holding songs, MediaPlayer told their
 * durations, and the music service bound in-process as the app binds it.
 */
public final class TestHost {

    private static final Map<String, Integer> durations = new HashMap<>();

    private TestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the media stand-in and lets MediaPlayer play the songs added here. */
    public static void installMedia() {
        durations.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            for (Map.Entry<String, Integer> entry : durations.entrySet()) {
                if (dataSource.equals(DataSource.toDataSource(entry.getKey()))) {
                    return new ShadowMediaPlayer.MediaInfo(entry.getValue(), 0);
                }
            }
            throw new IllegalArgumentException("not a song of this test: " + dataSource);
        });
    }

    /** Writes a small file for the song, inserts its media row as a phone would and returns its id. */
    public static long addSong(String title, String artist, String album, int durationMs) {
        File file = new File(Environment.getExternalStorageDirectory(),
                "Music/" + artist + "/" + album + "/" + title + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return addFile(file, title, artist, album, durationMs);
    }

    /** Inserts the media row of an audio file, as the phone's media scanner does, and returns its id. */
    public static long addFile(File file, String title, String artist, String album, int durationMs) {
        durations.put(file.getAbsolutePath(), durationMs);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri uri = app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** Creates the music service and answers the app's bindService with its binder. */
    public static MusicService bindService() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MusicService.class), service.onBind(new Intent()));
        return service;
    }

    /** Starts the main screen with the service bound, as a launch from the home screen does. */
    public static ActivityController<MainActivity> startMain() {
        bindService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleMainLooper();
        return controller;
    }

    /** The host draws no frames by itself: the screen is drawn while the player panel or a page slides. */
    public static void drawFrames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            idleMainLooper(50, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
    }
}
