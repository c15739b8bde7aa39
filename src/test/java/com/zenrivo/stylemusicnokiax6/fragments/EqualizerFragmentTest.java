/*
 * Checks that picking an equalizer preset sets each band of the fragment's Equalizer to the scaled
 * preset level. RangedEqualizer shadows Equalizer so it reports a five-band range of -1500 to
 * 1500, with every band flat at first. The test adds the default presets to the database, clicks
 * the "Opera" row in the preset list, and reads the fragment's private equalizer by reflection to
 * compare each band level.
 */
package com.zenrivo.stylemusicnokiax6.fragments;

import android.database.Cursor;
import android.media.audiofx.Equalizer;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;
import com.zenrivo.stylemusicnokiax6.activities.EqualizerActivity;
import com.zenrivo.stylemusicnokiax6.activities.PlayQueueActivity;
import com.zenrivo.stylemusicnokiax6.database.EqualizerDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerFragmentTest.RangedEqualizer.class)
public class EqualizerFragmentTest {

    /** An equalizer of five bands from -15 to +15 dB, all flat at first, as a phone's is. */
    @Implements(Equalizer.class)
    public static class RangedEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Values are written in native byte order, the same order used to read the parameter
            // id.
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            // duplicate() reads the id without changing the caller's buffer position or order, and
            // getInt(0) reads from byte 0 whatever the position.
            switch (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0)) {
                case 1: // level range
                    // Two shorts, minimum then maximum, give a span of 3000 between them.
                    value.putShort((short) -1500).putShort((short) 1500);
                    break;
                case 2: // band level
                    // A band level is a single short, so a 2-byte buffer replaces the 4-byte one.
                    value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 0);
                    break;
                case 3: // centre frequency
                    // Every band reports the same centre frequency.
                    value.putInt(60000);
                    break;
                default:
                    // Any other parameter keeps the stock shadow's answer.
                    return super.getDefaultParameter(parameter);
            }
            // Rewinding after the puts lets the reader start at byte 0.
            value.rewind();
            return Optional.of(value);
        }
    }

    @Test
    public void choosingAPresetSetsEachBandToItsLevel() throws Exception {
        TestHost.installMedia();
        TestHost.bindService();
        EqualizerDatabase database = EqualizerDatabase.getInstance(TestHost.app());
        // Fills the preset table the preset list shows.
        PlayQueueActivity.addDefaultEqPresets(database);
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        idleMainLooper();

        // "Opera" is 16, 17, 19, 20, 16, 24, 18 on a 0..31 scale.
        int opera = -1;
        // The preset's position in this cursor is used as its list row, which relies on the list
        // showing presets in cursor order. If no row is named "Opera", the position stays -1.
        Cursor presets = database.getPresetsCursor();
        while (presets.moveToNext()) {
            if ("Opera".equals(presets.getString(presets.getColumnIndex("name")))) {
                opera = presets.getPosition();
            }
        }
        presets.close();
        ((ListView) activity.findViewById(R.id.eq_presets)).performItemClick(null, opera, opera);

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment keeps the Equalizer in a private field named "equalizer", so it is read by
        // reflection.
        Field field = EqualizerFragment.class.getDeclaredField("equalizer");
        field.setAccessible(true);
        Equalizer equalizer = (Equalizer) field.get(fragment);
        // Five bands take the preset's bands 1, 2, 4, 5 and 7: level -1500 + value * 3000 / 31.
        short[] expected = {48, 145, 435, 48, 241};
        for (short band = 0; band < 5; band++) {
            // The division truncates. Band 0 takes 16: 16 × 3000 / 31 = 1548, and -1500 + 1548 =
            // 48. Band 2 takes 20: 1935 - 1500 = 435.
            assertEquals(expected[band], equalizer.getBandLevel(band));
        }
    }
}
