package com.calvovo.activity;

class DelayedRefreshRunnable implements Runnable {
    final DelayedRefreshClickListener delayedRefreshClickListener;

    DelayedRefreshRunnable(DelayedRefreshClickListener delayedRefreshClickListener) {
        this.delayedRefreshClickListener = delayedRefreshClickListener;
    }

    @Override
    public final void run() {
        // This runs on the Handler's looper, 300 ms after the click, and needs the listener to
        // still hold its activity. The face goes back to where it was first placed.
        DressupActivity activity = this.delayedRefreshClickListener.activity;
        activity.faceMidX = activity.facePlace[0];
        activity.faceMidY = activity.facePlace[1];
        activity.eyeDistance = activity.facePlace[2];
        activity.setupFaceImage();
    }
}
