/*
 * Runnable that reloads SpecialActivity's items in refresh mode.
 */
package com.calvovo.activity;

class SpecialRefreshRunnable implements Runnable {

    final SpecialActivity activity;

    SpecialRefreshRunnable(SpecialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // refreshMode is set before reloadItems is called, so the reload runs with "refresh".
        this.activity.refreshMode = "refresh";
        this.activity.reloadItems();
    }
}
