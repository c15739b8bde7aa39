/*
 * Shows a sleep timer dialog in one of two modes. With no timer running it asks for a number of
 * minutes and whether to let the song complete; with a timer running it shows the minutes left and
 * a Stop button. The positive button either cancels the timer through IMusicService, or stores the
 * start time, duration and checkbox in AppPreferences and then starts the timer on the service.
 */
package com.zenrivo.stylemusicnokiax6.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.service.IMusicService;
import com.zenrivo.stylemusicnokiax6.service.MusicServiceProvider;
import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;

import us.music.util.AppPreferences;
import us.music.util.ToastHelper;

public final class SleepTimerDialog extends DialogFragment {
    private AppCompatActivity activity;
    private CheckBox completeCheck;
    private DialogFragment dialog;
    private int buttonLabel = R.string.ok;
    /**
     * Stays null when the hosting activity is not a MusicServiceProvider; service calls are then
     * skipped, though preferences and toasts still happen.
     */
    private MusicServiceProvider serviceProvider = null;
    private EditText timeInput;

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        this.activity = (AppCompatActivity) getActivity();
        if (getActivity() instanceof MusicServiceProvider) {
            this.serviceProvider = (MusicServiceProvider) getActivity();
        }
        // Self reference that the button callback uses to dismiss the fragment.
        this.dialog = this;
        View view = this.activity.getLayoutInflater().inflate(R.layout.dialog_sleep_timer, null, false);
        this.timeInput = (EditText) view.findViewById(R.id.time);
        this.completeCheck = (CheckBox) view.findViewById(R.id.letsongcomplete);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity()).title(R.string.sleep_timer);
        boolean working = MusicUtils.isSleepTimerRunning(this.serviceProvider != null ? this.serviceProvider.getMusicService() : null);
        if (working) {
            long startedTime = AppPreferences.getInstance(this.activity).getLong("sleep_timer_started");
            long nowTime = System.currentTimeMillis();
            long timerDuration = AppPreferences.getInstance(this.activity).getInt("sleep_timer", 0);
            // Elapsed time is cut to whole minutes, so a 30-minute timer started 12.5 minutes ago
            // shows 18 left.
            long leftTime = timerDuration - ((nowTime - startedTime) / DateUtils.MINUTE_IN_MILLIS);
            builder.title(String.format(getString(R.string.minutes_left), new Object[]{(int) leftTime}));
            // Set before positiveText reads it below, so the button reads Stop only when a timer
            // is running.
            this.buttonLabel = R.string.stop;
            // Input fields are hidden while a timer runs.
            this.timeInput.setVisibility(View.GONE);
            this.completeCheck.setVisibility(View.GONE);
        }
        // autoDismiss(false) keeps the dialog open after a button press, so each path dismisses
        // explicitly and the bad-number path can leave it open for correction.
        return builder.customView(view, false).positiveText(this.buttonLabel).negativeText(R.string.cancel).autoDismiss(false).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public final void onPositive(MaterialDialog materialDialog) {
                IMusicService musicService;
                // Running state is checked again at click time; if the timer ended while the
                // dialog was open, this takes the set-timer branch using the hidden input's text.
                boolean working = MusicUtils.isSleepTimerRunning(SleepTimerDialog.this.serviceProvider != null ? SleepTimerDialog.this.serviceProvider.getMusicService() : null);
                if (working) {
                    if (SleepTimerDialog.this.serviceProvider != null) {
                        musicService = SleepTimerDialog.this.serviceProvider.getMusicService();
                    } else {
                        musicService = null;
                    }
                    if (musicService != null) {
                        try {
                            musicService.cancelSleepTimer();
                        } catch (RemoteException e) {
                        }
                    }
                    // The cancel toast is shown even when no service is available or the call
                    // fails.
                    ToastHelper.show(SleepTimerDialog.this.activity, R.string.sleep_timer_cancelled, Toast.LENGTH_LONG);
                } else if (!SleepTimerDialog.this.timeInput.getText().toString().equalsIgnoreCase("")) {
                    try {
                        // parseInt throws on spaces, decimals or values outside the int range,
                        // which leads to the error toast.
                        int time = Integer.parseInt(SleepTimerDialog.this.timeInput.getText().toString());
                        // The start time is stored in milliseconds and the duration in minutes,
                        // matching the remaining-time calculation in onCreateDialog, and both are
                        // written before the service is called.
                        AppPreferences.getInstance(SleepTimerDialog.this.activity).put("sleep_timer_started", System.currentTimeMillis());
                        AppPreferences.getInstance(SleepTimerDialog.this.activity).put("sleep_timer", time);
                        boolean letSongComplete = SleepTimerDialog.this.completeCheck.isChecked();
                        AppPreferences.getInstance(SleepTimerDialog.this.activity).put("sleep_timer_complete", letSongComplete);
                        if (SleepTimerDialog.this.serviceProvider != null) {
                            musicService = SleepTimerDialog.this.serviceProvider.getMusicService();
                        } else {
                            musicService = null;
                        }
                        if (musicService != null) {
                            try {
                                musicService.setSleepTimer(time, letSongComplete);
                            } catch (RemoteException e) {
                            }
                        }
                        // The confirmation repeats the text as typed rather than the parsed
                        // number.
                        ToastHelper.show(SleepTimerDialog.this.activity, String.format(SleepTimerDialog.this.getString(R.string.sleep_timer_set), new Object[]{SleepTimerDialog.this.timeInput.getText().toString()}), Toast.LENGTH_LONG);
                    } catch (NumberFormatException e) {
                        ToastHelper.show(SleepTimerDialog.this.activity, R.string.not_a_number_error, Toast.LENGTH_LONG);
                        return;
                    }
                }
                SleepTimerDialog.this.dialog.dismiss();
            }

            @Override
            public final void onNegative(MaterialDialog materialDialog) {
                SleepTimerDialog.this.dialog.dismiss();
            }
        }).build();
    }
}
