/*
 * Keeps one Matrix that callers build step by step and draws the bitmap through it with bitmap
 * filtering on. Every setter and matrix step invalidates, so the next frame shows the change, and
 * nothing is drawn while the bitmap is null.
 */
package com.calvovo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// Draws one bitmap through a matrix; each call adds its step after the earlier ones.
public class MatrixTransformView extends View {
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;

    public MatrixTransformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void resetMatrix() {
        // The reset returns the matrix to the identity, which draws the bitmap at its natural size
        // at the top left; later steps start from there.
        matrix.reset();
        invalidate();
    }

    public void scaleMatrix(float sx, float sy, float px, float py) {
        // A post step applies after the existing ones: translating by 10 and then scaling by 2
        // about (0,0) maps x to (x + 10) * 2, a shift of 20.
        matrix.postScale(sx, sy, px, py);
        invalidate();
    }

    public void translateMatrix(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    public void rotateMatrix(float degrees, float px, float py) {
        matrix.postRotate(degrees, px, py);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
