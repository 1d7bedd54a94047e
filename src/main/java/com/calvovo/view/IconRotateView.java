/*
 * Draws a dashed oval inset 4 px inside the view and turns it about the view's centre by an angle.
 * While rotating is true, run() adds 6 degrees to that angle every 50 ms. start() removes any
 * pending copy of the runnable before posting it, so repeated calls never stack two tick loops.
 * Clearing rotating ends the loop at its next tick. onDraw is the only reader of the public flags,
 * so callers change them and then call refresh() to redraw.
 */
package com.calvovo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dashed ring round the face icon: shown while the icon is active, turning while rotating.
 */
public class IconRotateView extends View implements Runnable {
    public boolean active, rotating;
    private float angle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.parseColor("#ff5a8c"));
        paint.setPathEffect(new DashPathEffect(new float[] { 12, 8 }, 0));
    }

    public void refresh() {
        invalidate();
    }

    public void start() {
        removeCallbacks(this);
        post(this);
    }

    @Override
    public void run() {
        // The angle wraps modulo 360, so 354 + 6 gives 0 rather than 360.
        angle = (angle + 6) % 360;
        invalidate();
        if (rotating) {
            postDelayed(this, 50);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!active && !rotating) {
            return;
        }
        canvas.save();
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        canvas.drawOval(new RectF(4, 4, getWidth() - 4, getHeight() - 4), paint);
        canvas.restore();
    }
}
