package com.calvovo.activity;

class DelayedRefreshRunnable implements Runnable {
    final DelayedRefreshClickListener delayedRefreshClickListener;

    DelayedRefreshRunnable(DelayedRefreshClickListener delayedRefreshClickListener) {
        this.delayedRefreshClickListener = delayedRefreshClickListener;
    }

    @Override
    public final void run() {
        // This runs on the Handler's looper, 300 ms after the click, and needs the listener to
        // still hold its activity.
        this.delayedRefreshClickListener.activity.setupFaceImage();
    }
}
