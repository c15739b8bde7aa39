package us.music.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * An AsyncTaskLoader that keeps its last result: a started loader delivers the kept result at
 * once and loads only when it has none or its content changed. Subclasses return their result
 * as Object from loadInBackground; T names the result type for readers, so a subclass can be
 * handed out as the Loader of that type.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseLoader<T> extends AsyncTaskLoader {

    private Object result;

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(Object data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }
}
