package us.music.loaders;

import android.content.Context;

import us.music.loader.BaseLoader;

/**
 * The loader base of this package; it keeps and re-delivers its result like BaseLoader.
 */
public abstract class BaseAsyncLoader extends BaseLoader<Object> {

    public BaseAsyncLoader(Context context) {
        super(context);
    }

    /**
     * The application context (a loader keeps no Activity).
     */
    protected Context getAppContext() {
        return getContext();
    }
}
