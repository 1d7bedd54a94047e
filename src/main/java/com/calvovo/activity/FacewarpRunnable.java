/*
 * Worker that warps a face by moving the points in pointsSrc to pointsDst for the given face
 * index. Before the first warp after pointMoved is cleared, it saves the face frame.
 */
package com.calvovo.activity;

import android.os.Message;

/**
 * Runs one warp step, then posts an empty message to facewarpHandler.
 */
class FacewarpRunnable implements Runnable {
    final DressupActivity activity;
    private final int faceIndex;
    private final int[] pointsSrc;
    private final int[] pointsDst;

    FacewarpRunnable(DressupActivity activity, int faceIndex, int[] pointsSrc, int[] pointsDst) {
        this.activity = activity;
        this.faceIndex = faceIndex;
        this.pointsSrc = pointsSrc;
        this.pointsDst = pointsDst;
    }

    @Override
    public void run() {
        // While pointMoved stays true, later runs skip the frame save, so the frame saved before
        // the first move is kept.
        if(!activity.pointMoved){
            activity.saveFaceFrame();
            activity.pointMoved = true;
        }
        activity.Facewarp(0, faceIndex, pointsSrc, pointsDst);
        Message msg = new Message();
        activity.facewarpHandler.sendMessage(msg);
    }
}
