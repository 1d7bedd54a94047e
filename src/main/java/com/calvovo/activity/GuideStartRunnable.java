/*
 * Runnable that calls GuideActivity's playIntroAnimation when it runs, so the start can be posted
 * or delayed.
 */
package com.calvovo.activity;

class GuideStartRunnable implements Runnable {
    final GuideActivity activity;

    GuideStartRunnable(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.playIntroAnimation();
    }
}
