/*
 * Reads the launch intent into the share screen and only then sets isEnabled, so the show-icon
 * toggle ignores changes made during setup.
 */
package com.calvovo.activity;

class ShareInitRunnable implements Runnable {

    final ShareActivity activity;

    ShareInitRunnable(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.initFromIntent();
        activity.isEnabled = true;
    }
}
