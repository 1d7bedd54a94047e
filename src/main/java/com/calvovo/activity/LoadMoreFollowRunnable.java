/*
 * Sets refreshMode to "loadmore" before starting a new thread on loadRunnable. The reply handler
 * then ends load-more instead of the pull-down.
 */
package com.calvovo.activity;

class LoadMoreFollowRunnable implements Runnable {
    final FollowActivity activity;

    LoadMoreFollowRunnable(FollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshMode = "loadmore";
        Thread loadThread = new Thread(this.activity.loadRunnable);
        loadThread.start();
    }
}
