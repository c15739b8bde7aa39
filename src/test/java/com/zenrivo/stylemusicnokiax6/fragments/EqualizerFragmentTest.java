package com.zenrivo.stylemusicnokiax6.fragments;

import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.widget.ListView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;
import com.zenrivo.stylemusicnokiax6.activities.EqualizerActivity;
import com.zenrivo.stylemusicnokiax6.activities.PlayQueueActivity;
import com.zenrivo.stylemusicnokiax6.database.EqualizerDatabase;
import com.zenrivo.stylemusicnokiax6.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class EqualizerFragmentTest {

    @Test
    public void choosingAPresetSetsTheBandsOfTheServiceSession() throws Exception {
        TestHost.installMedia();
        long id = TestHost.addSong("Morning", "Ann", "First", 120000);
        MusicService service = TestHost.bindService();
        service.open(new long[]{id}, 0);
        EqualizerDatabase database = EqualizerDatabase.getInstance(TestHost.app());
        PlayQueueActivity.addDefaultEqPresets(database);
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        idleMainLooper();

        // "Opera" is 16, 17, 19, 20, 16, 24, 18 on a 0..31 scale.
        int opera = -1;
        Cursor presets = database.getPresetsCursor();
        while (presets.moveToNext()) {
            if ("Opera".equals(presets.getString(presets.getColumnIndex("name")))) {
                opera = presets.getPosition();
            }
        }
        presets.close();
        ((ListView) activity.findViewById(R.id.eq_presets)).performItemClick(null, opera, opera);

        Equalizer equalizer = null;
        for (AudioEffect effect : ShadowAudioEffect.getAudioEffects()) {
            if (effect instanceof Equalizer) {
                equalizer = (Equalizer) effect;
            }
        }
        assertEquals(service.getAudioSessionId(), ((ShadowAudioEffect) Shadow.extract(equalizer)).getAudioSession());
        short[] range = equalizer.getBandLevelRange();
        short last = (short) (equalizer.getNumberOfBands() - 1);
        // The lowest and highest bands take the preset's first and last levels.
        assertEquals(range[0] + 16 * (range[1] - range[0]) / 31, equalizer.getBandLevel((short) 0));
        assertEquals(range[0] + 18 * (range[1] - range[0]) / 31, equalizer.getBandLevel(last));
    }
}
