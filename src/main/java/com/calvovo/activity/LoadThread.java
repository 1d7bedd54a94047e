/*
 * Once started, runs the activity's saveFaceFrame on this new thread instead of the caller's.
 */
package com.calvovo.activity;

class LoadThread extends Thread {
    final DressupActivity activity;

    LoadThread(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.saveFaceFrame();
    }
}
