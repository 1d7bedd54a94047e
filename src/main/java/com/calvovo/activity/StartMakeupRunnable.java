/*
 * Runnable for DressupActivity that starts the step chosen by makeupIndex on makeupModel, then
 * schedules hideTipRunnable on delayHandler.
 */
package com.calvovo.activity;

class StartMakeupRunnable implements Runnable {
    final DressupActivity activity;

    StartMakeupRunnable(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // makeupIndex is passed one lower; the tip hides 500 ms later.
        activity.makeupModel.startMakeup(activity.makeupIndex - 1);
        // postDelayed only queues the hiding of the tip, so run returns before the tip hides.
        activity.delayHandler.postDelayed(activity.hideTipRunnable, 500);
    }
}
