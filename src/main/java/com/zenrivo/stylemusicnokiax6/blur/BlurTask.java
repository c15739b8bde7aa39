/*
 * Converts the options' width and height from dp to pixels, asks the service for a blurred bitmap,
 * and reports the width, then the bitmap unless the task was cancelled.
 */
package com.zenrivo.stylemusicnokiax6.blur;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.zenrivo.stylemusicnokiax6.service.MusicService;

import us.music.util.DisplayUtils;

/**
 * Blurs through the service off the main thread and hands the result to Callback on the main
 * thread.
 */
public final class BlurTask extends AsyncTask {
    private Callback callback;
    private BlurOptions options;
    private MusicService service;
    /**
     * Not used for blurring; it is only passed back through onWidth.
     */
    private int width;

    public BlurTask(MusicService service, int width, BlurOptions options, Callback callback) {
        this.width = width;
        this.callback = callback;
        this.options = options;
        this.service = service;
    }

    protected final void onPreExecute() {
    }

    protected final Object doInBackground(Object[] params) {
        return computeBlur();
    }

    /**
     * onWidth runs even after cancellation, while onBitmap runs only if the task was not
     * cancelled, and it may receive null when the service returned null or threw.
     */
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        if (this.callback != null) {
            this.callback.onWidth(this.width);
        }
        if (isCancelled()) {
            Log.e("cancel", "true" + this.options.width + " " + this.options.height);
            return;
        }
        if (this.callback != null) {
            this.callback.onBitmap(bitmap);
        }
        Log.e("done", "push bitmap");
    }

    private Bitmap computeBlur() {
        try {
            Bitmap blurred;
            long start = System.nanoTime();
            DisplayUtils.getInstance();
            // The conversion overwrites the fields of the shared options object, so each task
            // needs a fresh BlurOptions whose size is still in dp.
            this.options.width = (int) DisplayUtils.dpToPx(this.service, this.options.width);
            DisplayUtils.getInstance();
            this.options.height = (int) DisplayUtils.dpToPx(this.service, this.options.height);
            blurred = this.service.getBlurredBitmap(this.options);
            Log.e("time b", (System.nanoTime() - start) + " ns");
            if (blurred != null) {
                return blurred;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface Callback {
        void onWidth(int width);

        void onBitmap(Bitmap result);
    }
}
