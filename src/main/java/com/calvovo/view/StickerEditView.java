/*
 * Holds its state in public fields that the touch handler rewrites and onDraw reads. The frame is
 * a square of side frameSize times scaleFactor, centred at centerPoint and turned rotationAngle
 * degrees about that centre. A touch down picks one gesture, stored in mode, by testing the two
 * corner handles first and then the square's body. Moves then update either the centre or the
 * scale and angle, and up or cancel ends the gesture. Nothing is drawn or touchable until
 * setupImage gives frameSize a nonzero value.
 */
package com.calvovo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

/**
 * The frame drawn around a sticker being placed: dragging inside the frame moves its centre, the
 * lower right handle scales and turns it, the upper left handle removes it. The owner reads
 * centerPoint, scaleFactor and rotationAngle and moves the sticker to match.
 */
public class StickerEditView extends View {
    public boolean locked;
    public boolean editable;
    public boolean controlsHidden;
    public float scaleFactor = 1f;
    public float rotationAngle;
    public Point centerPoint = new Point();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private boolean removed;
    private int frameSize;
    /**
     * mode 0 means no gesture is in progress.
     */
    private int mode; // 1 move, 2 scale and turn
    private float lastX, lastY, startDistance, startScale, startAngle, startRotation;

    public StickerEditView(Context context) {
        super(context);
        // 16 dp in pixels. The handles are drawn at this radius but respond to touches within 1.5
        // times it (24 dp).
        handleRadius = 16 * context.getResources().getDisplayMetrics().density;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void hideControls() {
        controlsHidden = true;
        invalidate();
    }

    public void showControls() {
        controlsHidden = false;
        invalidate();
    }

    // The image only gives the frame its size; center, rotation (degrees) and scale are its start.
    public void setupImage(Bitmap image, Point center, int rotation, float scale) {
        frameSize = image.getWidth();
        // The centre is copied, so later drags don't move the caller's Point. Because centerPoint
        // is replaced here, a reference read from it earlier no longer follows the sticker.
        centerPoint = new Point(center);
        rotationAngle = rotation;
        scaleFactor = scale;
        removed = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size the parent offers, whatever the spec's mode, so the frame can be
        // drawn and touched anywhere in that area.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    // A corner of the frame on screen: sign -1 is the upper left, 1 the lower right.
    private float[] corner(int sign) {
        double half = frameSize * scaleFactor / 2, a = Math.toRadians(rotationAngle);
        double x = sign * half, y = sign * half;
        // Turns the corner offset (sign * half, sign * half) by the frame's angle. With half 50,
        // an angle of 90 and sign 1, x = 50 * 0 - 50 * 1 = -50 and y = 50 * 1 + 50 * 0 = 50, so
        // the lower right handle sits at the centre plus (-50, 50).
        return new float[] { (float) (centerPoint.x + x * Math.cos(a) - y * Math.sin(a)), (float) (centerPoint.y + x * Math.sin(a) + y * Math.cos(a)) };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!editable || locked || controlsHidden || removed || frameSize == 0) {
                return false;
            }
            float[] del = corner(-1), control = corner(1);
            // The remove handle is tested first, so where the two handles overlap on a very small
            // frame, removal wins. The view only sets the flag and stops drawing; isRemoved
            // reports it to the owner.
            if (Math.hypot(x - del[0], y - del[1]) <= handleRadius * 1.5) {
                removed = true;
                mode = 0;
                return true;
            }
            if (Math.hypot(x - control[0], y - control[1]) <= handleRadius * 1.5) {
                mode = 2;
                // Scale and turn are measured against the state at touch down: the finger's
                // distance and angle from the centre, together with the scale and rotation at that
                // moment.
                startDistance = (float) Math.hypot(x - centerPoint.x, y - centerPoint.y);
                startScale = scaleFactor;
                startAngle = (float) Math.toDegrees(Math.atan2(y - centerPoint.y, x - centerPoint.x));
                startRotation = rotationAngle;
            } else {
                // inside the turned frame: the touch turned back by the frame's angle falls in the square
                double a = Math.toRadians(-rotationAngle), dx = x - centerPoint.x, dy = y - centerPoint.y;
                double half = frameSize * scaleFactor / 2;
                // With half 50, a touch 60 px right of the centre falls outside at angle 0. At 45
                // degrees it falls inside, because both turned-back coordinates come to about
                // 42.4.
                if (Math.abs(dx * Math.cos(a) - dy * Math.sin(a)) > half || Math.abs(dx * Math.sin(a) + dy * Math.cos(a)) > half) {
                    return false;
                }
                mode = 1;
            }
            lastX = x;
            lastY = y;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mode == 1) {
                // The centre moves by whole pixels, and lastX/lastY advance by exactly the amount
                // applied, so the fraction carries over to the next move: two 0.6 px steps move
                // the centre 1 px on the second event.
                centerPoint.offset((int) (x - lastX), (int) (y - lastY));
                lastX += (int) (x - lastX);
                lastY += (int) (y - lastY);
            } else if (mode == 2 && startDistance > 0) {
                // The scale follows the ratio of the finger's distance from the centre and never
                // drops below 0.1: starting at distance 100 with scale 1, moving to distance 150
                // gives 1.5. The rotation adds the change in the finger's angle to the starting
                // rotation. Checking startDistance > 0 skips a gesture that began exactly on the
                // centre.
                scaleFactor = Math.max(0.1f, startScale * (float) Math.hypot(x - centerPoint.x, y - centerPoint.y) / startDistance);
                rotationAngle = startRotation + (float) Math.toDegrees(Math.atan2(y - centerPoint.y, x - centerPoint.x)) - startAngle;
            }
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mode = 0;
            return true;
        }
        // Any other action is consumed only while a gesture is running.
        return mode != 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (controlsHidden || removed || frameSize == 0) {
            return;
        }
        float half = frameSize * scaleFactor / 2;
        canvas.save();
        canvas.translate(centerPoint.x, centerPoint.y);
        canvas.rotate(rotationAngle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        canvas.drawRect(-half, -half, half, half, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // The handles are drawn in the turned canvas at (-half, -half) and (half, half), which are
        // the same points corner(-1) and corner(1) compute for hit testing.
        canvas.drawCircle(-half, -half, handleRadius, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(half, half, handleRadius, paint);
        canvas.restore();
    }
}
