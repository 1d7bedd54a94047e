/*
 * Takes a face name from Message.obj, which must be a String, and passes it to onFaceSelected on
 * this handler's looper.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

class ImageUpdateHandler extends Handler {
    final DressupActivity activity;

    ImageUpdateHandler(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        String faceName = (String) msg.obj;
        this.activity.onFaceSelected(faceName);
    }
}
