/*
 * Loads the secondary int array from the shared ArrayRepository for the loader's context and
 * returns it as the background result.
 */
package com.zenrivo.stylemusicnokiax6.loaders;

import android.content.Context;

import com.zenrivo.stylemusicnokiax6.data.ArrayRepository;

import us.music.loader.BaseLoader;

public final class SecondaryIntArrayLoader extends BaseLoader<int[]> {
    @Override
    public Object loadInBackground() {
        return ArrayRepository.getInstance(getContext()).getSecondaryArray();
    }

    public SecondaryIntArrayLoader(Context context) {
        super(context);
    }
}
