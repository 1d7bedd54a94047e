package com.calvovo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dashed line from the grabbed face-warp point to where the finger is.
 */
public class DashedLineView extends View {
    private int startX, startY, endX, endY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        paint.setPathEffect(new DashPathEffect(new float[] { 10, 6 }, 0));
    }

    public void setStartPoint(int x, int y) {
        startX = endX = x;
        startY = endY = y;
        invalidate();
    }

    public void setEndPoint(int x, int y) {
        endX = x;
        endY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(startX, startY, endX, endY, paint);
    }
}
