/*
 * Runnable whose run opens the guide by calling SplashActivity.openGuide.
 */
package com.calvovo.activity;

class SplashRunnable implements Runnable {

    final SplashActivity activity;

    SplashRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.openGuide();
    }
}
