package com.zenrivo.stylemusicnokiax6.data;

import android.content.Context;
import android.content.res.TypedArray;

import com.zenrivo.stylemusicnokiax6.R;

/**
 * The colour choices of the settings screen, read from the resource arrays: the names, the theme
 * (primary) colours and the accent (secondary) colours, one entry each at the same index.
 */
public final class ArrayRepository {

    private static ArrayRepository instance;
    private final Context context;

    private ArrayRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ArrayRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ArrayRepository(context);
        }
        return instance;
    }

    public String[] getStringArray(Context context) {
        return context.getResources().getStringArray(R.array.color_names);
    }

    public int[] getPrimaryArray() {
        return getColors(R.array.primary_colors);
    }

    public int[] getSecondaryArray() {
        return getColors(R.array.accent_colors);
    }

    private int[] getColors(int arrayId) {
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        return colors;
    }
}
