package com.calvovo.activity;

class ScrollRunnable implements Runnable {
    final DressupActivity activity;

    ScrollRunnable(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // makeupIndex is passed one lower; the tip hides 500 ms later.
        activity.makeupModel.startMakeup(activity.makeupIndex - 1);
        activity.delayHandler.postDelayed(activity.hideTipRunnable, 500);
    }
}
