package us.music.gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches on a view into a tap, a long press or a horizontal swipe. The view's long
 * press and swipes give haptic feedback; subclasses add what each gesture does.
 */
public class GestureTouchListener implements View.OnTouchListener {

    private static final int SWIPE_MIN_DISTANCE_DP = 48;
    private static final int SWIPE_MIN_VELOCITY_DP = 100;

    private final GestureDetector detector;
    private final float minDistance;
    private final float minVelocity;
    private View view;

    public GestureTouchListener(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        minDistance = SWIPE_MIN_DISTANCE_DP * density;
        minVelocity = SWIPE_MIN_VELOCITY_DP * density;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                GestureTouchListener.this.onLongPress();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < minDistance
                        || Math.abs(velocityX) < minVelocity) {
                    return false;
                }
                if (dx > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
        });
    }

    /**
     * Consumes the touches, so the gestures above are all the view gets.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view = v;
        detector.onTouchEvent(event);
        return true;
    }

    /**
     * A single tap; the view's own click is not performed for it.
     */
    public void onTap() {
    }

    public void onLongPress() {
        feedback(HapticFeedbackConstants.LONG_PRESS);
    }

    public void onSwipeLeft() {
        feedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public void onSwipeRight() {
        feedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    private void feedback(int constant) {
        if (view != null) {
            view.performHapticFeedback(constant);
        }
    }
}
