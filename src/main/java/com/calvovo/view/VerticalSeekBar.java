/*
 * Reuses the horizontal SeekBar by swapping width and height during measuring and sizing, then
 * rotating the canvas a quarter turn before the stock drawing, so the stock bar lays itself out
 * along the view's height. Touches are handled here instead of by the base class: the finger's y
 * sets the progress directly, and the start and stop tracking callbacks of both listener types are
 * fired by hand. The plain listener is kept in a field so those manual calls can reach it.
 */
package com.calvovo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

// A seek bar standing upright: the top is the maximum.
public class VerticalSeekBar extends SeekBar {

    public interface OnVerticalSeekBarChangeListener {
        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    private OnVerticalSeekBarChangeListener verticalListener;
    private OnSeekBarChangeListener seekBarListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVerticalSeekBarChangeListener(OnVerticalSeekBarChangeListener listener) {
        verticalListener = listener;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        seekBarListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing the sizes swapped makes the base class lay out its track as if the view were h
        // wide and w tall.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measures with the specs swapped, then swaps the result back, so the view itself is laid
        // out upright.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 degree turn, the translate by the height maps a drawing point (u, v) to
        // the screen point (v, height - u), so the bar's minimum end (u = 0) lands at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (verticalListener != null) {
                verticalListener.onStartTrackingTouch(this);
            }
            if (seekBarListener != null) {
                seekBarListener.onStartTrackingTouch(this);
            }
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Progress is counted from the bottom: with max 100 and height 400, a touch at y 100
            // gives 100 - (int) (100 * 100 / 400) = 75. Touches above or below the bar give values
            // outside the range, which setProgress clamps to 0..max.
            setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (verticalListener != null) {
                verticalListener.onStopTrackingTouch(this);
            }
            if (seekBarListener != null) {
                seekBarListener.onStopTrackingTouch(this);
            }
        }
        // While the bar is enabled, every touch is consumed here rather than passed to the parent.
        return true;
    }
}
