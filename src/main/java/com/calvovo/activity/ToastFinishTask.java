/*
 * Runnable that shows an optional short toast on the page activity and then finishes it. An empty
 * message skips the toast.
 */
package com.calvovo.activity;

import android.widget.Toast;

class ToastFinishTask implements Runnable {
    private final String message;
    final PageActivity.AndroidBridge bridge;

    ToastFinishTask(PageActivity.AndroidBridge bridge, String message) {
        this.bridge = bridge;
        this.message = message;
    }

    @Override
    public void run() {
        // Any exception is printed and swallowed, so finish is skipped if the toast step throws.
        try {
            if (!message.equals("")) {
                Toast.makeText(bridge.pageActivity, message, Toast.LENGTH_SHORT).show();
            }
            bridge.pageActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
