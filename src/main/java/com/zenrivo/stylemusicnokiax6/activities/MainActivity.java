/*
 * Main screen of the music player. onCreate picks a dark or light layout, shows the browse
 * fragment, builds the sliding player panel and the navigation drawer, and registers a local
 * receiver for theme and accent color changes. Drawer taps arrive as positions in
 * onNavigationItemSelected, which opens fragments, other activities, the store, a share chooser or
 * the sleep timer. Color broadcasts pass through the inner receiver: it restyles the activity,
 * writes the chosen colors into the music service, then restyles the fragment in the container.
 * Lifecycle callbacks forward to the Batch SDK, and onDestroy releases what onCreate set up: the
 * theme helper, the color receiver and pending handler work.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Offer;
import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.artwork.ArtworkLoader;
import com.zenrivo.stylemusicnokiax6.fragments.BrowseFragment;
import com.zenrivo.stylemusicnokiax6.fragments.ColorableFragment;
import com.zenrivo.stylemusicnokiax6.fragments.NavigationDrawerFragment;
import com.zenrivo.stylemusicnokiax6.fragments.PersonalizedFragment;
import com.zenrivo.stylemusicnokiax6.utils.ActivityUtils;
import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;
import com.zenrivo.stylemusicnokiax6.utils.PromoUtils;
import com.zenrivo.stylemusicnokiax6.utils.ThemeHelper;
import com.zig.A;
import com.zig.ZikZak;

import us.music.AppDialogs;
import us.music.EmailUtils;
import us.music.activities.BaseActivity;
import us.music.utils.AppPrefs;
import us.music.utils.DialogHelper.DialogCallback;
import us.music.utils.FragmentHelper;
import us.music.utils.StoreUtils;
import us.music.utils.ToastUtils;

public class MainActivity extends PlayQueueActivity implements BatchUnlockListener, BaseActivity.ActivityCallbacks {

    /**
     * Attached in onCreate and released in onDestroy; onClick also uses it to restore the status
     * bar after collapsing the panel.
     */
    private ThemeHelper themeHelper;
    private Handler handler;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private ColorChangeReceiver colorReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZikZak.init(this);
        A.f(this);
        // The layout has to be set first, since the dummy view, panel and drawer set up below are
        // looked up in it.
        if (isDarkTheme()) {
            setContentView(R.layout.activity_main_dark);
        } else {
            setContentView(R.layout.activity_main);
        }
        AppPrefs.getInstance(this)
                .getPreferences()
                .registerOnSharedPreferenceChangeListener(this); //register SharedPreferenceChangeListener()
        themeHelper = new ThemeHelper();
        themeHelper.attach(this); // attach this activity to ThemeHelper
        setupDefaults(); //setup some defaults
        // Browse is the default screen; drawer case 2 shows a fresh BrowseFragment again.
        FragmentHelper.show(this, new BrowseFragment()); //launch BrowseFragment
        bindDummy(findViewById(R.id.dummy));
        setupPanel(); //setup sliding panel
        // the last slot is left without an icon
        int[] icons = {
                R.drawable.ic_headset_white_24dp, R.drawable.ic_drawer_library, R.drawable.ic_audiotrack_white_24dp, R.drawable.ic_settings_light,
                R.drawable.equalizer_light, R.drawable.ic_headset_white_24dp, R.drawable.ic_timer_white, R.drawable.ic_share_white,
                R.drawable.ic_feedback_white_24dp, R.drawable.ic_menu_help, 0
        };
        // Icons follow the onNavigationItemSelected cases shifted by one. For example, index 6
        // (ic_timer_white) goes with case 7, the sleep timer. Changing the order of one list
        // without the other misaligns them.
        setupDrawer(icons, getResources().getStringArray(R.array.drawer_array)); //Setup DrawerLayout
        bindViews(); //bind different views
        setVolumeControlStream(AudioManager.STREAM_MUSIC); //setControlStream for control by hardware buttons
        // An intent without the "notify" extra passes false here.
        expandPanelDelayed(getIntent().getBooleanExtra("notify", false));

        new EqualizerPresetTask().execute();

        // Registered with LocalBroadcastManager, so only broadcasts sent through the local manager
        // in this process reach it; one filter carries both color actions.
        colorReceiver = new ColorChangeReceiver();
        IntentFilter iFilter = new IntentFilter("theme_color_changed");
        iFilter.addAction("accent_color_changed");
        LocalBroadcastManager.getInstance(this).registerReceiver(colorReceiver, iFilter);

        // PromoUtils picks which of the two dialog styles appears; both get the same text, and
        // both callbacks take no action for NEGATIVE or NEUTRAL.
        if (PromoUtils.useAlternateDialog(this)) {
            AppDialogs.showAlternateDialog(this, "Download our New App Locker App,Makes Locking Apps and Hiding Files a Simple and Beautiful Experience", new DialogCallback() {
                @Override
                public final void onAction(DialogAction action) {
                    switch (action) {
                        case NEGATIVE:
                            break;
                        case NEUTRAL:
                            break;
                    }
                }
            });
        } else {
            AppDialogs.showDialog(this, "Download our New App Locker App,Makes Locking Apps and Hiding Files a Simple and Beautiful Experience", new DialogCallback() {
                @Override
                public final void onAction(DialogAction action) {
                    switch (action) {
                        case NEGATIVE:
                            break;
                        case NEUTRAL:
                            break;
                    }
                }
            });
        }

    }


    @Override
    public final int getLauncherIcon() {
        return R.drawable.ic_launcher_music_player;
    }


    @Override
    public final void refreshPlayer() {
        // Sent as a normal system broadcast, unlike the local color broadcasts, before making sure
        // the playback helper exists.
        sendBroadcast(new Intent("MusicService.REFRESH"));
        ensurePlaybackHelper();
    }

    @Override
    public final void markPending() {
        // Only raises the inherited flag; no refresh happens in this method.
        needsRefresh = true;
    }


    //batch unlock interface method
    @Override
    public void onRedeemAutomaticOffer(Offer autoOffer) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set this activity as being the BatchUnlockListener
        Batch.Unlock.setUnlockListener(this);
        Batch.onStart(this);
    }

    @Override
    protected void onStop() {
        // Batch is stopped before the superclass stop, the reverse of onStart where it starts
        // after super.
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown happens before super.onDestroy: Batch, the theme helper, the local color
        // receiver, then any pending handler work.
        Batch.onDestroy(this);
        themeHelper.release(); //release themehelper
        LocalBroadcastManager.getInstance(this).unregisterReceiver(colorReceiver);
        // The null check keeps onDestroy from failing when no handler exists; passing null to
        // removeCallbacksAndMessages drops every pending callback and message.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
        expandPanelDelayed(getIntent().getBooleanExtra("notify", false));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow:
                // The back arrow only acts while the panel is expanded; on a collapsed panel the
                // click is consumed with no effect and is not passed to super.
                if (slidingPanel.isPanelExpanded()) {
                    slidingPanel.collapsePanel();
                    themeHelper.restoreStatusBar(this);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    //listener method for drawer items
    @Override
    public final void onNavigationItemSelected(int position) {
        // Positions 1 to 11 are handled; any other value matches no case and is ignored.
        switch (position) {
            case 1:
                // The player panel only opens when the service queue holds at least one song; a
                // queue size of 0 shows a long toast instead.
                if (MusicUtils.getQueueSize(getMusicService()) >= 1) {
                    if (slidingPanel != null) {
                        if (!slidingPanel.isPanelExpanded()) {
                            // A hidden panel is shown before it is expanded.
                            if (slidingPanel.isPanelHidden()) {
                                showPanel();
                            }
                            slidingPanel.expandPanel();
                        }
                    }
                } else {
                    ToastUtils.show(this, R.string.nothing_is_playing_or_queued_play_songs_to_see_this, Toast.LENGTH_LONG);
                }
                break;
            case 2:
                FragmentHelper.show(this, new BrowseFragment());
                break;
            case 3:
                FragmentHelper.show(this, new PersonalizedFragment());
                break;
            case 4:
                Intent intent = new Intent(this, SettingsActivity.class);
                ActivityUtils.startActivitySafely(this, intent, R.string.no_app_found);
                break;
            case 5:
                intent = new Intent(this, EqualizerActivity.class);
                ActivityUtils.startActivitySafely(this, intent, R.string.no_app_found);
                break;
            case 6:
                // Pro users get a toast, and everyone else is sent to the store listing of the pro
                // package.
                if (AppPrefs.getInstance(this).isProVersion()) {
                    Toast.makeText(this, R.string.appturbo_popup, Toast.LENGTH_LONG).show();
                } else {
                    StoreUtils.openMarket(this, getString(R.string.pro_package_name));
                }
                break;
            case 7:
                showSleepTimerDialog();
                break;
            case 8:
                String packageName = getPackageName();
                // The message is built from the installed app's label and package name, so it
                // matches whichever package is running.
                String shareText = "Recommend you download this app named " + getApplicationInfo().loadLabel(getPackageManager()).toString()
                        + " from link:https://play.google.com/store/apps/details?id="
                        + packageName + " or Google play link:market://details?id=" + packageName;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                // The chooser lets the user pick the sharing app; startActivitySafely is given
                // R.string.no_app_found for the case where no activity can handle it.
                ActivityUtils.startActivitySafely(this, Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)), R.string.no_app_found);
                break;

            case 9:
                EmailUtils.sendEmail(this, getString(R.string.dev_email));
                break;

            case 10:
                StoreUtils.sendFeedback(this, "Feedback for", getString(R.string.dev_email),
                        getString(R.string.app_name));
                break;
            case 11:
                intent = new Intent(this, ExcludedPathActivity.class);
                intent.putExtra("type", 2);
                ActivityUtils.startActivitySafely(this, intent, R.string.no_app_found);
                break;
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Full theme refresh, called for "theme_color_changed". It stores the theme color and its
     * position in the music service, applies the color, reloads theme and drawer, then broadcasts
     * "player.refresh" system-wide.
     */
    public final void onThemeColorChanged(int themeColor) {
        // The service receives the theme color and position read from AppPrefs, while the activity
        // is restyled with the themeColor argument; the two agree only if the prefs hold the new
        // value before the broadcast arrives.
        applyMiniBackground();
        MusicUtils.putInt(getMusicService(), "theme_color_new", AppPrefs.getInstance(this).getThemeColor());
        MusicUtils.putInt(getMusicService(), "theme_color_position", AppPrefs.getInstance(this).getThemePosition());
        applyThemeColor(themeColor);
        reloadTheme();
        refreshDrawer();
        refreshColors(themeColor);
        sendBroadcast(new Intent("player.refresh"));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume as well as in refreshPlayer, so the playback helper is checked
        // again each time the activity returns to the foreground.
        ensurePlaybackHelper();
    }

    /**
     * Handles both actions registered in onCreate. Each branch restyles the activity, updates the
     * service, sends "player.refresh", then updates the fragment in R.id.container.
     */
    private final class ColorChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("theme_color_changed".equals(action)) {
                // A missing "color" extra falls back to Color.RED.
                int themeColor = intent.getIntExtra("color", Color.RED);
                onThemeColorChanged(themeColor);
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    // ColorableFragment is tested first, so a fragment that is both types only
                    // gets applyTheme; any other fragment type is left unchanged.
                    if (fragment instanceof ColorableFragment) {
                        ((ColorableFragment) fragment).applyTheme();
                    } else if (fragment instanceof PersonalizedFragment) {
                        ((PersonalizedFragment) fragment).refreshButtonColors();
                    }
                }
            } else if ("accent_color_changed".equals(action)) {
                int accentColor = intent.getIntExtra("color", Color.RED);
                // As in the theme branch, the values stored in the service come from AppPrefs,
                // while the fragment receives accentColor from the intent.
                refreshAppearance();
                MusicUtils.putInt(getMusicService(), "accent_color", AppPrefs.getInstance(MainActivity.this).getAccentColor());
                MusicUtils.putInt(getMusicService(), "accent_color_position", AppPrefs.getInstance(MainActivity.this).getAccentPosition());
                // getInstance is called with the activity before the static preload.
                ArtworkLoader.getInstance(MainActivity.this);
                ArtworkLoader.preload();
                // "player.refresh" goes out before the fragment is updated, the same order as the
                // theme branch, where onThemeColorChanged sends it first.
                sendBroadcast(new Intent("player.refresh"));
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    if (fragment instanceof ColorableFragment) {
                        ((ColorableFragment) fragment).applyAccent(accentColor);
                    } else if (fragment instanceof PersonalizedFragment) {
                        ((PersonalizedFragment) fragment).refreshButtonColors();
                    }
                }
            }
        }
    }
}
