/*
 * The matte mask is resized to the image's pixel size and copied into a mutable bitmap with its
 * own canvas, so touch strokes land directly in it and getDrawBitmap returns the edited mask.
 * Drawing and touch both map through the same centred square frame, the largest square that fits
 * the view, which keeps screen points and mask pixels in step. setup must run before anything
 * else; until it does, draws and touches do nothing.
 */
package com.calvovo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Matting: shows the face with the parts outside its mask dimmed; mode 0 paints the mask (keeps
 * the face), mode 1 erases it. The mask is white where the face is kept, black elsewhere.
 */
public class PaintView extends View {
    private Bitmap image, mask;
    private Canvas maskCanvas;
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG), shade = new Paint();
    private float sizeScale = 1f, smoothScale = 1f, lastX, lastY;
    private int mode;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStyle(Paint.Style.STROKE);
        shade.setAlpha(110);
    }

    public void setup(Bitmap image, Bitmap mask) {
        this.image = image;
        // The mask is scaled to the image's size so that one mask pixel matches one image pixel,
        // and copied as a mutable ARGB_8888 bitmap because a Canvas can only draw into a mutable
        // bitmap.
        this.mask = Bitmap.createScaledBitmap(mask, image.getWidth(), image.getHeight(), true).copy(Bitmap.Config.ARGB_8888, true);
        maskCanvas = new Canvas(this.mask);
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDrawSizeScale(float scale) {
        sizeScale = scale;
    }

    public void setDrawSmoothScale(float scale) {
        smoothScale = scale;
    }

    public Bitmap getDrawBitmap() {
        return mask;
    }

    private Rect frame() {
        // A 1080 by 1400 view gives side 1080 and the frame (0, 160, 1080, 1240).
        int side = Math.min(getWidth(), getHeight());
        return new Rect((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        Rect r = frame();
        // With a null source rect the whole image is stretched into the square frame, even when
        // the image itself isn't square.
        canvas.drawBitmap(image, null, r, null);
        Bitmap outside = mask.copy(Bitmap.Config.ARGB_8888, true);
        int[] px = new int[outside.getWidth() * outside.getHeight()];
        outside.getPixels(px, 0, outside.getWidth(), 0, 0, outside.getWidth(), outside.getHeight());
        for (int i = 0; i < px.length; i++) {
            // This builds a black overlay whose alpha is the inverse of the mask's low byte. A
            // white mask pixel (0xFF) gives alpha 0 and leaves the face clear; a black one gives
            // alpha 255, which the shade paint's alpha of 110 then tones down.
            px[i] = (255 - (px[i] & 0xFF)) << 24;
        }
        outside.setPixels(px, 0, outside.getWidth(), 0, 0, outside.getWidth(), outside.getHeight());
        canvas.drawBitmap(outside, null, r, shade);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        Rect r = frame();
        // k converts view pixels to image pixels: a 1080-wide image in a 540-wide frame gives k =
        // 2, so a touch 100 px right of the frame's left edge lands at x 200 in the mask. Math.max
        // keeps a zero-width frame from dividing by zero.
        float k = image.getWidth() / (float) Math.max(1, r.width());
        float x = (event.getX() - r.left) * k, y = (event.getY() - r.top) * k;
        // On a down event the line starts and ends at the touch, so it draws a single dot; each
        // later move joins the previous point to the new one.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        // The stroke is a sixteenth of the image width times the size scale: a 1080 px image at
        // scale 1 gives 67.5 px. The blur is a quarter of that times the smooth scale, about 16.9
        // px.
        float width = image.getWidth() / 16f * sizeScale;
        brush.setStrokeWidth(width);
        brush.setColor(mode == 0 ? Color.WHITE : Color.BLACK);
        brush.setMaskFilter(new BlurMaskFilter(width / 4 * smoothScale, BlurMaskFilter.Blur.NORMAL));
        maskCanvas.drawLine(lastX, lastY, x, y, brush);
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
