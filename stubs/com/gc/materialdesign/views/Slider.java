/*
 * Stand-in for the MaterialDesign library's Slider (com.gc.materialdesign.views), which no registry
 * serves; not the real library. A small slider view under the member names the app calls: it draws a
 * track, the progress and a thumb, and turns a touch or drag into a value for its listener.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Slider extends View {

    /**
     * Told of each value the user picks.
     */
    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int color = Color.GRAY;
    private int max = 100;
    private int value;
    private boolean thumbVisible = true;
    private OnValueChangedListener listener;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Sets the maximum value. */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /** Sets the value, as code does (the listener is not told). */
    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    /** Shows ({@link View#VISIBLE}) or hides the thumb. */
    public void setThumbVisibility(int visibility) {
        thumbVisible = visibility == View.VISIBLE;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the slider's colour; the view keeps no background of its own. */
    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    private float radius() {
        return Math.min(getHeight() / 2f, 8 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        float fraction = max > 0 ? Math.max(0f, Math.min(1f, value / (float) max)) : 0f;
        float x = left + (right - left) * fraction;
        float y = getHeight() / 2f;
        paint.setStrokeWidth(r / 2);
        paint.setColor(color);
        paint.setAlpha(80);
        canvas.drawLine(left, y, right, y, paint);
        paint.setAlpha(255);
        canvas.drawLine(left, y, x, y, paint);
        if (thumbVisible) {
            canvas.drawCircle(x, y, r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float r = radius();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r;
        float fraction = width > 0 ? (event.getX() - getPaddingLeft() - r) / width : 0f;
        int picked = Math.round(Math.max(0f, Math.min(1f, fraction)) * max);
        if (picked != value) {
            value = picked;
            invalidate();
            if (listener != null) {
                listener.onValueChanged(picked);
            }
        }
        return true;
    }
}
