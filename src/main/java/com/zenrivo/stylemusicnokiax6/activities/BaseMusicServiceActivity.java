/*
 * A base activity that holds the binder to the music service and offers song actions to its
 * subclasses: play, share, tag editing, media search, ringtone, browsing albums and tracks, and
 * deletion. The ServiceConnection callbacks set and clear musicService, and the play and delete
 * methods pass it to MusicUtils. playbackHelper comes from MusicUtils.createPlaybackHelper, which
 * gets this activity twice along with its launch Intent, and onDestroy releases it. Most actions
 * build an Intent and hand it to ActivityUtils.start with R.string.no_app_found. onActivityResult
 * stores the SD card tree URI that confirmDelete looks for before it deletes a file.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.utils.ActivityUtils;
import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;
import com.zenrivo.stylemusicnokiax6.utils.MusicUtils.PlaybackHelper;
import com.zenrivo.stylemusicnokiax6.service.IMusicService;
import com.zenrivo.stylemusicnokiax6.service.MusicServiceProvider;
import com.report.logging.ReportLogger;

import java.io.File;
import java.util.Locale;

import us.music.models.Song;
import us.music.utils.DialogUtils;
import us.music.utils.PreferenceUtils;
import us.music.utils.SongUtils;
import us.music.utils.SystemUtils;
import us.music.utils.ToastUtils;

public abstract class BaseMusicServiceActivity extends BaseMusicActivity
        implements ServiceConnection, MusicServiceProvider {

    /**
     * Null until onServiceConnected runs, and null again after a disconnect or onDestroy; callers
     * get whatever value is current at call time.
     */
    protected IMusicService musicService;
    /**
     * Set by initPlaybackHelper, either directly or through ensurePlaybackHelper; onDestroy treats
     * a non-null value as the sign that there is something to release.
     */
    protected PlaybackHelper playbackHelper;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The AIDL stub turns the raw binder into an IMusicService proxy; this is the only place
        // the field becomes non-null.
        musicService = IMusicService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Called when the service connection is lost, so later calls see null until the next
        // onServiceConnected.
        musicService = null;
    }

    public final void initPlaybackHelper() {
        // Each call replaces the field without releasing the previous helper; use
        // ensurePlaybackHelper when one may already exist.
        playbackHelper = MusicUtils.createPlaybackHelper(this, this, getIntent());
    }

    public void ensurePlaybackHelper() {
        if (playbackHelper == null) {
            initPlaybackHelper();
        }
    }

    @Override
    public final IMusicService getMusicService() {
        return musicService;
    }

    public final void playSong(Song song) {
        // SongUtils.getIds turns the single song into the long[] that playIds expects.
        long[] ids = SongUtils.getIds(song);
        MusicUtils.playIds(musicService, ids, 0, 0);
    }

    /**
     * Takes the position before the action, the other way round from playIds; playSong is the
     * case (0, 0).
     */
    public final void playSongFrom(Song song, int position, int action) {
        long[] ids = SongUtils.getIds(song);
        // Swapping the arguments matters: playSongFrom(song, 3, 1) ends up as playIds(service,
        // ids, 1, 3).
        MusicUtils.playIds(musicService, ids, action, position);
    }

    public final void shareSong(final Song song) {
        // Only the title, artist and file path are shared; a null path makes the audio-file option
        // do nothing.
        showShareDialog(song.getTitle(),song.getArtist(),song.getPath());
    }

    /**
     * Shows a list dialog built from R.array.share_options: index 0 shares text, index 1 shares
     * the audio file, and any other index does nothing.
     */
    public final void showShareDialog(final String title, final String artist,final String path) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(BaseMusicServiceActivity.this)
                .title(R.string.share)
                .items(R.array.share_options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public final void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                        BaseMusicServiceActivity activity = BaseMusicServiceActivity.this;

                        switch (which) {

                            case 0:
                                // For title "Song" and artist "Band" this gives "Name :
                                // Song\nArtist: Band\n", followed by
                                // listening_via_music_player_link filled in with the app name and
                                // package name.
                                String shareMessage = String.format("Name : %s", title) + "\n"
                                        + String.format("Artist: %s", artist) + "\n"
                                        + activity.getString(R.string.listening_via_music_player_link,
                                        activity.getString(R.string.app_name), activity.getPackageName());
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                                // A chooser wraps the send intent so the user picks the target
                                // app, and no_app_found goes along as the message resource.
                                ActivityUtils.start(activity, Intent.createChooser(shareIntent, activity.getString(R.string.share_via)),
                                        R.string.no_app_found);
                                break;

                            case 1:


                                // Without a path there is no file to attach, so the selection just
                                // ends.
                                if (path == null) return;
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("audio/*");
                                Uri uri;

                                if (SystemUtils.isNougatOrLater()) {
                                    uri = FileProvider.getUriForFile(activity, "com.zenrivo.stylemusicnokiax6.provider", new File(path));
                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }

                                else {
                                    // Older releases accept a plain file URI, made by putting the
                                    // scheme in front of the absolute path.
                                    uri = Uri.parse("file://" + path);
                                }

                                share.putExtra(Intent.EXTRA_STREAM, uri);

                                ActivityUtils.start(activity, Intent.createChooser(share, activity.getString(R.string.share_via)),
                                        R.string.no_app_found);
                                break;
                        }
                    }
                })
                .build();
        DialogUtils.show(BaseMusicServiceActivity.this, materialDialog);
    }


    public final void editSongInfo(final Song song) {
        // Only the song id is sent, under the key "id".
        ActivityUtils.start(this, new Intent(this, EditInfoActivity.class).putExtra("id", song.getId()),R.string.no_app_found);
    }

    public final void searchMedia(final Song song) {
        Intent mediaSearchIntent = new Intent();
        mediaSearchIntent.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        // The free-text query is the artist, a space, then the album, e.g. "Band Album"; the title
        // goes in its own extra and in the chooser heading.
        String query = song.getArtist() + " " + song.getAlbum();
        mediaSearchIntent.putExtra("android.intent.extra.title", song.getTitle());
        mediaSearchIntent.putExtra("android.intent.extra.artist", song.getArtist());
        mediaSearchIntent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, song.getAlbum());
        mediaSearchIntent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "audio/*");
        String title = getString(R.string.mediasearch, song.getTitle());
        mediaSearchIntent.putExtra(SearchManager.QUERY, query);
        ActivityUtils.start(this, Intent.createChooser(mediaSearchIntent, title),R.string.no_app_found);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void setAsRingtone(final AppCompatActivity activity, final Song song) {


        // On Android M and later, writing Settings.System needs the WRITE_SETTINGS grant, which
        // canWrite checks. Without it the user is sent to this package's grant screen, nothing is
        // changed, and the action has to be run again after granting.
        if (SystemUtils.isMarshmallowOrLater() && !Settings.System.canWrite(activity)) {
            final String packageName = activity.getPackageName();
            if (SystemUtils.isMarshmallowOrLater()) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + packageName));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ToastUtils.show(activity, R.string.grant_write_setting_msg, Toast.LENGTH_LONG);
        }

        else {
            final long id = song.getId();
            ContentResolver resolver = activity.getContentResolver();
            // Adds the MediaStore id to the external audio URI, so id 42 gives .../audio/media/42.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            try {
                ContentValues values = new ContentValues(2);
                // Flags the row as both ringtone and alarm before Settings.System.RINGTONE is
                // pointed at the same URI.
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, "1");
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, "1");
                resolver.update(uri, values, null, null);
                Settings.System.putString(resolver, Settings.System.RINGTONE, uri.toString());
                ToastUtils.show(BaseMusicServiceActivity.this, String.format(getResources().getString(R.string.set_ringtone_success), song.getTitle()), Toast.LENGTH_LONG);
            } catch (UnsupportedOperationException | IllegalArgumentException ex) {
                ToastUtils.show(BaseMusicServiceActivity.this, R.string.error_setting_as_ringtone, Toast.LENGTH_LONG);

            }
        }
    }

    public final void browseArtist(final Song song) {
        // An artist opens its album list, using the artist id and name.
        browseAlbums(song.getArtistId(), song.getArtist());
    }

    public final void browseAlbum(final Song song) {
        // An album opens its track list, and the artist name is passed along too.
        browseTracks(song.getAlbumId(), song.getAlbum(), song.getArtist());
    }

    /**
     * The extras go under "artist_id" and "artist"; the receiving screen has to read those same
     * keys.
     */
    public final void browseAlbums(final long artistId, final String artistName) {
        Intent albums = new Intent(this, BrowseAlbumActivity.class);
        albums.putExtra("artist_id", artistId);
        albums.putExtra("artist", artistName);
        ActivityUtils.start(this, albums, R.string.no_app_found);
    }

    /**
     * The extras go under "album_id", "album" and "artist", so any rename has to change both
     * sides.
     */
    public final void browseTracks(final long albumId, final String albumName, final String artistName) {
        Intent tracks = new Intent(this, BrowseTrackActivity.class);
        tracks.putExtra("album_id", albumId);
        tracks.putExtra("album", albumName);
        tracks.putExtra("artist", artistName);
        ActivityUtils.start(this, tracks, R.string.no_app_found);
    }

    public final void confirmDelete(final Song song) {
        // A null song shows no dialog at all.
        if (song == null) return;
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title(R.string.confirm_delete)
                .content(String.format(Locale.getDefault(),
                        getResources().getString(R.string.delete_summary),
                        song.getTitle()))
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        // With no path there is no file to check, so nothing is deleted and only a
                        // log entry is written.
                        if(song.getPath() == null)
                            ReportLogger.log("path is null somewhere issue is still there");
                        else{
                            // Ask for SD card access when no tree URI is stored and the file isn't writable
                            if (SystemUtils.isLollipopOrLater() && PreferenceUtils.get(BaseMusicServiceActivity.this).getSetting("external_sd_uri", null) == null){
                                // The writability test runs only while no tree URI is stored; once
                                // onActivityResult has saved one, deletion goes ahead without it.
                                if(!new File(song.getPath()).canWrite()){
                                    SystemUtils.showSdCardRequired(BaseMusicServiceActivity.this,"External Sdcard");
                                    return;
                                }
                            }
                            // Deletion takes an id array, here with one element, and uses the
                            // service that is current when the button is clicked.
                            long[] ids = {song.getId()};
                            MusicUtils.deleteIds(getMusicService(), BaseMusicServiceActivity.this, ids);
                        }
                    }
                })
                .build();
        DialogUtils.show(BaseMusicServiceActivity.this, materialDialog);
    }

    @Override
    protected void onDestroy() {
        // The helper is released only once, and musicService is cleared only when a helper
        // existed.
        super.onDestroy();
        if (playbackHelper != null) {
            MusicUtils.destroyPlaybackHelper(this, playbackHelper);
            playbackHelper = null;
            musicService = null;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Keep access to the picked directory tree; only a root directory is remembered
        if (resultCode == Activity.RESULT_OK && resultData != null && requestCode == SystemUtils.REQUEST_SD_CARD) {

            Uri uri = resultData.getData();
            int takeFlags = resultData.getFlags();
            ContentResolver contentResolver = getContentResolver();
            // Only the read and write grant bits are kept from the returned flags, since
            // takePersistableUriPermission accepts only those.
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                // Persisting the grant keeps access after a restart. A SecurityException skips
                // saving the URI and is only printed.
                contentResolver.takePersistableUriPermission(uri, takeFlags);
                String path = "";
                String segment = uri.getLastPathSegment();
                if (segment == null) segment = "";
                Log.e("URI", segment);
                // The last segment is a document id such as "primary:" or "primary:Music".
                // String.split drops trailing empty strings, so the first gives one part and is
                // saved, while the second gives two parts and shows the error toast.
                String[] parts = segment.split(":");
                if (parts.length == 1) PreferenceUtils.get(BaseMusicServiceActivity.this).saveSdUri(uri);
                else{
                    Toast.makeText(BaseMusicServiceActivity.this, R.string.error_root_directory_not_selected, Toast.LENGTH_LONG).show();
                    path = parts[1];
                }

                System.out.println(path);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
