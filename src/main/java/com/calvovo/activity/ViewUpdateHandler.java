/*
 * Calls startFilterTask for every message, ignoring its contents, on the looper of the thread that
 * built this handler.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

class ViewUpdateHandler extends Handler {
    final DressupActivity activity;

    ViewUpdateHandler(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.activity.startFilterTask();
    }
}
