/*
 * Passes each touch on the view to the gesture detector it was built with. It reports the touch as
 * handled only when the detector consumed it.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class LyricsTouchListener implements View.OnTouchListener {
    final PlayQueueActivity activity;
    final GestureDetector detector;

    LyricsTouchListener(PlayQueueActivity activity, GestureDetector detector) {
        this.activity = activity;
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // A false result here lets touches the detector ignores reach the view's own handling.
        return detector.onTouchEvent(event);
    }
}
