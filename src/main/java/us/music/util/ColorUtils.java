package us.music.util;

import java.util.Random;

/**
 * Material colours: the palette the theme and accent colours come from, and random picks from it
 * for letter placeholders.
 */
public final class ColorUtils {

    /** Material 500 colours, in the order of the settings' theme colour list (@array/primary_colors). */
    public static final int[] PALETTE = {
            0xFF607D8B, 0xFF3F51B5, 0xFF2196F3, 0xFF009688, 0xFF4CAF50,
            0xFFFF9800, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF795548
    };

    private static final Random RANDOM = new Random();

    private ColorUtils() {
    }

    /** @return a colour of the palette, picked at random */
    public static int generateColor() {
        return PALETTE[RANDOM.nextInt(PALETTE.length)];
    }
}
