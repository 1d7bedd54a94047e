/*
 * Sets refreshMode to "refresh" and then reloads the list, so the reply ends the pull-down
 * refresh.
 */
package com.calvovo.activity;

class RefreshFollowRunnable implements Runnable {
    final FollowActivity activity;

    RefreshFollowRunnable(FollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshMode = "refresh";
        this.activity.reloadList();
    }
}
