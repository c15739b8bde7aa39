package us.apps.Views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * An ImageButton that, once long-pressed, reports to its RepeatListener how long it has been
 * held: at once with count 0, then every {@link #INTERVAL} ms with counts 1, 2, ..., and a last
 * time with count -1 when it is let go. A short press stays a plain click.
 */
public class RepeatingImageButton extends ImageButton {

    /**
     * @see #setRepeatListener(RepeatListener)
     */
    public interface RepeatListener {
        /**
         * @param howlong ms since the button was first reported as held
         * @param repcnt  0 first, then 1, 2, ...; -1 for the release
         */
        void onRepeat(long howlong, int repcnt);
    }

    static final long INTERVAL = 250;

    private RepeatListener listener;
    private long startTime;
    private int repeatCount;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            report(false);
            if (isPressed()) {
                postDelayed(this, INTERVAL);
            }
        }
    };

    public RepeatingImageButton(Context context) {
        this(context, null);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setLongClickable(true);
    }

    public void setRepeatListener(RepeatListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performLongClick() {
        if (listener == null) {
            return super.performLongClick();
        }
        startTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        removeCallbacks(repeater);
        report(false);
        postDelayed(repeater, INTERVAL);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            release();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            release();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void release() {
        if (startTime != 0) {
            removeCallbacks(repeater);
            report(true);
            startTime = 0;
        }
    }

    private void report(boolean last) {
        if (listener != null) {
            listener.onRepeat(SystemClock.elapsedRealtime() - startTime, last ? -1 : repeatCount++);
        }
    }
}
