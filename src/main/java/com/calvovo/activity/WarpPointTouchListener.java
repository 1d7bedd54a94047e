/*
 * One listener per face point in DressupActivity, each built with its index and the shared list of
 * Point positions. Touching down marks the point with pointSelectedImageView and starts
 * dashedLineView there. Moves place the marker at the stored point plus the finger's offset.
 * Lifting hides both views, and for a real drag it turns the lift direction into a step of
 * faceWarpLevel and calls applyWarpDrag. The stored points are only read here and are never moved.
 */
package com.calvovo.activity;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calvovo.R;

import java.util.ArrayList;

/**
 * Dragging one of six face points changes faceWarpLevel. A marker and a dashed line show the drag
 * while it lasts.
 */
class WarpPointTouchListener implements View.OnTouchListener {
    /**
     * Finger position at ACTION_DOWN in the touched view's coordinates. Every move offset and the
     * final direction are measured from here.
     */
    private float downX;
    private float downY;

    /**
     * Marker position during the drag: the stored point plus the finger's offset from downX and
     * downY.
     */
    private int moveDx;
    private int moveDy;
    /**
     * Straight-line drag length in pixels. It is reset on each down and read at the lift to tell a
     * tap from a drag.
     */
    private int moveDistance;

    private final int index;
    /**
     * Raw list of Point read by index. An index outside the list makes get throw when touched.
     */
    private final ArrayList points;

    /**
     * Rebuilt on every down and move to size and place the marker.
     */
    RelativeLayout.LayoutParams params;

    final DressupActivity activity;

    WarpPointTouchListener(DressupActivity activity, int i, ArrayList points) {
    	this.activity = activity;
        index = i;
        this.points = points;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moveDistance = 0;
                this.activity.setFaceDotInfo(index);
                this.activity.pointSelectedImageView.setVisibility(View.VISIBLE);
                this.activity.pointSelectedImageView.setImageResource(R.drawable.ic_btn_round);

    			// The dashed line starts at the stored point, not at the finger.
    			int cx = ((Point) this.points.get(index)).x;
    			int cy = ((Point) this.points.get(index)).y;
    			this.activity.dashedLineView.setStartPoint(cx, cy);
    			this.activity.dashedLineView.setVisibility(View.VISIBLE);

    			// The marker is twice pointSize wide and offset half a pointSize up and left of
    			// the point.
    			params = new RelativeLayout.LayoutParams(this.activity.pointSize * 2, this.activity.pointSize * 2);
    			// Example: with pointSize 40 and the point at (200, 300), the 80 px marker's
    			// top-left margins are (180, 280).
    			params.setMargins((int) (cx - this.activity.pointSize * 0.5), 
    					(int) (cy - this.activity.pointSize * 0.5), 0, 0);
    			this.activity.pointSelectedImageView.setLayoutParams(params);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a point at (200, 300) dragged 30 px right and 10 px up gives moveDx 230
                // and moveDy 290.
                moveDx = (int) (((Point) this.points.get(index)).x + event.getX() - downX);
                moveDy = (int) (((Point) this.points.get(index)).y + event.getY() - downY);
                // The int cast rounds down: offsets of 3 and 4 give 5, while offsets of 2 and 2
                // give 2 (from 2.83).
                moveDistance = (int) (Math.sqrt((event.getX() - downX) 
                		* (event.getX() - downX) + (event.getY() - downY) * (event.getY() - downY)));   
                // A move under a tenth of pointSize counts as a tap and keeps the round marker.
                // For example, a pointSize of 40 gives 4 pixels.
                if (moveDistance < this.activity.pointSize * 0.1) {
                	this.activity.pointSelectedImageView.setImageResource(R.drawable.ic_btn_round);
                } else this.activity.pointSelectedImageView.setImageResource(R.drawable.ic_btn_color_normal);
                
    			// Same size and offset as at touch down, now placed at the dragged position.
    			params = new RelativeLayout.LayoutParams(this.activity.pointSize * 2, this.activity.pointSize * 2);
    			params.setMargins((int) (moveDx - this.activity.pointSize * 0.5), 
    					(int) (moveDy - this.activity.pointSize * 0.5), 0, 0);
    			this.activity.pointSelectedImageView.setLayoutParams(params);

    			// The end point is the centre of the marker, since its margin is moveDx minus half
    			// a pointSize and its width is two pointSizes. With pointSize 40 and moveDx 230,
    			// the end x is 250.
    			this.activity.dashedLineView.setEndPoint((int) (moveDx + this.activity.pointSize * 0.5), 
    					(int) (moveDy + this.activity.pointSize * 0.5));
    			// postInvalidate asks the line view to redraw with the new end point.
    			this.activity.dashedLineView.postInvalidate();  
                break;
            case MotionEvent.ACTION_UP:
            	// Both views hide on every lift, taps included.
            	this.activity.dashedLineView.setVisibility(View.GONE);
            	this.activity.pointSelectedImageView.setVisibility(View.GONE);
            	// A tap returns false and leaves faceWarpLevel unchanged.
            	if (moveDistance < this.activity.pointSize * 0.1) return false;

            	// Points 0 and 1 step by 10, with rightward drags raising the level, and points 3
            	// and 4 step the reverse way. Point 2 steps by 5 with downward drags lowering it,
            	// and point 5 with downward drags raising it. Any other index leaves delta at 0.
            	int delta = 0;
            	// The direction compares the lift position with the touch-down position, not the
            	// path taken. An equal coordinate counts as not greater, so for point 0 it gives
            	// -10.
            	if (index == 0 || index == 1) delta = event.getX() > downX ? 10 : -10;
            	else if (index == 3 || index == 4) delta = event.getX() > downX ? -10 : 10;
            	else if (index == 2) delta = event.getY() > downY ? -5 : 5;
            	else if (index == 5) delta = event.getY() > downY ? 5 : -5;
            	
            	this.activity.faceWarpLevel += delta;
            	// faceWarpLevel stays between 0 and 100. For example, 95 plus 10 becomes 100, and 5
            	// minus 10 becomes 0.
            	if (this.activity.faceWarpLevel < 0) this.activity.faceWarpLevel = 0;
        		if (this.activity.faceWarpLevel > 100) this.activity.faceWarpLevel = 100;
            	// Runs after clamping, even when delta is 0 or the level was already at a bound.
            	this.activity.applyWarpDrag();
                break;
            default:
            	break;
        }
        // Returning true on down and move keeps the rest of the gesture coming to this listener.
        // Only the lift of a tap returns false.
        return true;
    }
}
