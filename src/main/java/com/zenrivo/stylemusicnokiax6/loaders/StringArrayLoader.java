/*
 * Loads the string array that ArrayRepository builds for the loader's context and returns it as
 * the background result.
 */
package com.zenrivo.stylemusicnokiax6.loaders;

import android.content.Context;

import com.zenrivo.stylemusicnokiax6.data.ArrayRepository;

import us.music.loader.BaseLoader;

public final class StringArrayLoader extends BaseLoader<String[]> {
    @Override
    public Object loadInBackground() {
        return ArrayRepository.getInstance(getContext()).getStringArray(getContext());
    }

    public StringArrayLoader(Context context) {
        super(context);
    }
}
