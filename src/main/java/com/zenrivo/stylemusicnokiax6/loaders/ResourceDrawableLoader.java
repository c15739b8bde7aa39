/*
 * Turns the R.array.drawable resource array into a list of DrawableItem objects, one per entry in
 * array order, each holding that entry's resource id.
 */
package com.zenrivo.stylemusicnokiax6.loaders;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.model.DrawableItem;

import java.util.ArrayList;
import java.util.List;

import us.music.loader.BaseLoader;

public final class ResourceDrawableLoader extends BaseLoader {
    @Override
    public Object loadInBackground() {
        final Resources resources = getContext().getResources();
        TypedArray arrayIds = resources.obtainTypedArray(R.array.drawable);
        List<DrawableItem> drawables = new ArrayList<>(arrayIds.length());
        for (int i = 0; i < arrayIds.length(); i++) {
            DrawableItem drawableItem = new DrawableItem();
            // An entry that is not a resource reference yields id 0.
            drawableItem.setResourceId(arrayIds.getResourceId(i, 0));
            drawables.add(drawableItem);
        }
        // A TypedArray must be recycled after use, so this happens only after every id has been
        // copied out.
        arrayIds.recycle();
        return drawables;
    }

    public ResourceDrawableLoader(Context context) {
        super(context);
    }
}
