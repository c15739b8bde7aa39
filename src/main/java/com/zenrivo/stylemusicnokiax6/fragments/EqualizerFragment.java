/*
 * Creates an Equalizer on the service's audio session when the view is built, adds a label and
 * SeekBar per device band, and releases it with the preset cursor in onDestroyView. Slider
 * progress is the band level minus the lowest level, so progress 0 is the bottom of the device
 * range. User drags set the level directly; choosing a preset maps its seven 0..31 values onto the
 * device's bands and moves both level and slider.
 */
package com.zenrivo.stylemusicnokiax6.fragments;

import android.database.Cursor;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.database.EqualizerDatabase;
import com.zenrivo.stylemusicnokiax6.service.MusicServiceProvider;
import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;

/**
 * The equalizer of the music service's audio session: a slider for each band and the saved
 * presets. Choosing a preset sets each band to the preset's level. The host must be a
 * MusicServiceProvider with the service connected.
 */
public final class EqualizerFragment extends Fragment implements AdapterView.OnItemClickListener,
        SeekBar.OnSeekBarChangeListener {

    /** A preset holds seven band levels from 0 to 31. */
    private static final int PRESET_BANDS = 7;
    /**
     * Preset values run 0..31 and are scaled onto each slider's full range.
     */
    private static final int PRESET_MAX = 31;

    private Equalizer equalizer;
    private Cursor presets;
    private SeekBar[] bands;
    /**
     * Lowest band level from getBandLevelRange, in millibels; a band's level is minLevel plus its
     * slider progress.
     */
    private short minLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_equalizer, container, false);
        // Priority 0 on the session id of the connected music service.
        equalizer = new Equalizer(0, MusicUtils.getAudioSessionId(
                ((MusicServiceProvider) getActivity()).getMusicService()));
        equalizer.setEnabled(true);
        short[] range = equalizer.getBandLevelRange();
        minLevel = range[0];
        LinearLayout bandViews = (LinearLayout) root.findViewById(R.id.eq_bands);
        bands = new SeekBar[equalizer.getNumberOfBands()];
        for (short band = 0; band < bands.length; band++) {
            TextView label = new TextView(getActivity());
            // getCenterFreq returns milliHertz, so dividing by 1000 labels the band in Hz.
            label.setText(getString(R.string.eq_band_hz, equalizer.getCenterFreq(band) / 1000));
            bandViews.addView(label);
            bands[band] = new SeekBar(getActivity());
            // Example: a range of -1500 to 1500 gives max 3000, and a current level of 0 shows as
            // progress 1500.
            bands[band].setMax(range[1] - range[0]);
            bands[band].setProgress(equalizer.getBandLevel(band) - minLevel);
            bands[band].setOnSeekBarChangeListener(this);
            bandViews.addView(bands[band]);
        }
        presets = EqualizerDatabase.getInstance(getActivity()).getPresetsCursor();
        ListView list = (ListView) root.findViewById(R.id.eq_presets);
        list.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_single_choice,
                presets, new String[]{"name"}, new int[]{android.R.id.text1}, 0));
        list.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        equalizer.release();
        presets.close();
        super.onDestroyView();
    }

    /** Sets each band to the level of the preset band at the same place in the spectrum. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions match cursor rows since the adapter shows this same cursor.
        presets.moveToPosition(position);
        for (short band = 0; band < bands.length; band++) {
            // Spreads device bands evenly over the seven preset bands: with 5 bands, bands 0 to 4
            // read preset bands 0, 1, 3, 4, 6 (integer division of band*6/4); a single band reads
            // preset band 0.
            int presetBand = bands.length > 1 ? band * (PRESET_BANDS - 1) / (bands.length - 1) : 0;
            int value = presets.getInt(presets.getColumnIndexOrThrow("band" + (presetBand + 1)));
            // Example: value 16 with max 3000 gives 48000/31 = 1548.
            int progress = value * bands[band].getMax() / PRESET_MAX;
            equalizer.setBandLevel(band, (short) (minLevel + progress));
            // setProgress here reports fromUser false, so onProgressChanged does not set the level
            // a second time.
            bands[band].setProgress(progress);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the equalizer.
        for (short band = 0; fromUser && band < bands.length; band++) {
            if (bands[band] == seekBar) {
                equalizer.setBandLevel(band, (short) (minLevel + progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
