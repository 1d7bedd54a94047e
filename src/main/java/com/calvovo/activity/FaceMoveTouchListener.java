/*
 * Turns touches on the face into new faceMidX, faceMidY and eyeDistance values in DressupActivity,
 * then redraws through setupFaceImage. A finger going down, or one of several fingers lifting,
 * takes a snapshot of the start point, the finger span and the face values. Each later move
 * computes the values from that snapshot instead of adding up steps, so rounding does not build
 * up.
 */
package com.calvovo.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * In the scale tab (where 复位 shows) one finger drags the face and two fingers pinch its size:
 * the face mid point and eye distance that setupFaceImage places it by. The icon ring shows while
 * the face is touched. In other tabs a tap on the face goes on to its click listener.
 */
class FaceMoveTouchListener implements View.OnTouchListener {
    private float downX, downY, downSpan;
    private int midX, midY, eyes;
    /**
     * Set when a finger lifts, so the next move only takes a new snapshot and the face does not
     * jump.
     */
    private boolean fresh;

    final DressupActivity activity;

    FaceMoveTouchListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the face's click listener have the tap.
        if (this.activity.scaleHelpBtn.getVisibility() != View.VISIBLE) return false;
        int action = event.getActionMasked();
        boolean touched = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        float span = event.getPointerCount() > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        if (action == MotionEvent.ACTION_MOVE && !fresh) {
            if (span > 0) {
                // Example: eyes 80, downSpan 200 and span 300 give 120.
                this.activity.eyeDistance = Math.max(1, (int) (eyes * span / downSpan));
            } else {
                // raw points: the face moves under the finger, the screen does not
                this.activity.faceMidX = midX + (int) (event.getRawX() - downX);
                this.activity.faceMidY = midY + (int) (event.getRawY() - downY);
            }
            this.activity.setupFaceImage();
        } else if (touched) {
            // a finger put down: the gesture starts here; one lifted: it starts again at the next move
            fresh = action == MotionEvent.ACTION_POINTER_UP;
            downX = event.getRawX();
            downY = event.getRawY();
            downSpan = span;
            midX = this.activity.faceMidX;
            midY = this.activity.faceMidY;
            eyes = this.activity.eyeDistance;
        }
        // The ring shows from the first finger down until up or cancel.
        this.activity.iconRotateView.active = touched;
        this.activity.iconRotateView.refresh();
        return true;
    }
}
