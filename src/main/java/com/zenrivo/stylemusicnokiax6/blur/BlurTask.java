package com.zenrivo.stylemusicnokiax6.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.zenrivo.stylemusicnokiax6.service.MusicService;

import us.music.util.DisplayUtils;

/**
 * Blurs through the service off the main thread and hands the result to Callback2 on the main
 * thread.
 */
public final class BlurTask extends AsyncTask {
    private Callback2 callback;
    private BlurOptions options;
    private MusicService service;
    private int width;

    public BlurTask(MusicService service, int width, BlurOptions options, Callback2 task) {
        this.width = width;
        this.callback = task;
        this.options = options;
        this.service = service;
    }

    protected final void onPreExecute() {
    }

    protected final Object doInBackground(Object[] objArr) {
        return computeBlur();
    }

    /**
     * onWidth is called even after cancellation. onBitmap is called only when not cancelled and
     * may receive null.
     */
    protected final void onPostExecute(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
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

    /**
     * Converts options.width and height from dp to px in place, so one BlurOptions must not be
     * passed to a second task. Any exception yields null.
     */
    private Bitmap computeBlur() {
        try {
            Bitmap blured;
            long start = System.nanoTime();
            BlurOptions blurOptions = this.options;
            DisplayUtils.getInstance();
            blurOptions.width = (int) DisplayUtils.dpToPx((Context) this.service, (float) this.options.width);
            BlurOptions blurOptions2 = this.options;
            DisplayUtils.getInstance();
            blurOptions2.height = (int) DisplayUtils.dpToPx((Context) this.service, (float) this.options.height);
            blured = this.service.getBlurredBitmap(this.options);
            Log.e("time b", (System.nanoTime() - start) + " ns");
            if (blured != null) {
                return blured;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface Callback2 {
        void onWidth(int width);

        void onBitmap(Bitmap result);
    }
}
