/*
 * Hosts the equalizer screen and binds to the music service in onCreate. It shows
 * EqualizerFragment only from onServiceConnected, after musicService is set, so the fragment can
 * read the service through getMusicService. addFragment is left empty, so a fragment handed to it
 * is never shown before the binding exists. onDestroy unbinds with the token saved in onCreate. A
 * menu item opens the system audio effect panel for the service's audio session.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.fragments.EqualizerFragment;
import com.zenrivo.stylemusicnokiax6.service.IMusicService;
import com.zenrivo.stylemusicnokiax6.service.MusicServiceProvider;
import com.zenrivo.stylemusicnokiax6.utils.ActivityUtils;
import com.zenrivo.stylemusicnokiax6.utils.ImageUtils;
import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;

import us.music.utils.FragmentUtils;
import us.music.utils.ThemePreferences;
import us.music.utils.ToastUtils;

public class EqualizerActivity extends ToolbarFragmentActivity implements ServiceConnection, MusicServiceProvider {

    protected IMusicService musicService;
    protected MusicUtils.ServiceToken serviceToken;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        musicService = IMusicService.Stub.asInterface(service);
        // A new EqualizerFragment is created on each connection, and musicService is assigned
        // first so the fragment finds a live service.
        FragmentUtils.showFragment(this, new EqualizerFragment());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After the service is lost, getMusicService returns null, so callers must allow for that.
        musicService = null;
    }

    @Override
    public final IMusicService getMusicService() {
        return musicService;
    }

    @Override
    protected final Fragment createFragment() {
        return new EqualizerFragment();
    }

    @Override
    protected final void addFragment(Fragment fragment) {
        // The fragment is shown once the service connects
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself is the ServiceConnection, and the token is kept so onDestroy can
        // unbind later.
        serviceToken = MusicUtils.bindToService(this, this, getIntent());
        applyTheme(ThemePreferences.getInstance().getThemeColor());
        getSupportActionBar().setTitle(R.string.equalizer);
        ImageUtils.applyBackground(this, getSupportActionBar(), findViewById(R.id.background));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check stops a second unbind, and clearing the token afterwards keeps this block
        // from running twice.
        if (serviceToken != null) {
            MusicUtils.unbindFromService(this, serviceToken);
            serviceToken = null;
            musicService = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.equalizer_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.custom_eq:
                try {
                    final Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    // The panel gets this player's audio session id so its effects apply to the
                    // service's playback.
                    effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicUtils.getAudioSessionId(musicService));
                    ActivityUtils.startActivitySafely(this, effects, R.string.no_custom_equalizer_found);
                    result = true;
                } catch (SecurityException e) {
                    ToastUtils.show(this, R.string.no_custom_equalizer_found, Toast.LENGTH_LONG);
                    result = true;
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
