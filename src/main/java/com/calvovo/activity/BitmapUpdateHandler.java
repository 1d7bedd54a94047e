/*
 * Receives a finished Bitmap in Message.obj, hides the loading indicator, and shows that bitmap in
 * filterImageView only while inFlow is set.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class BitmapUpdateHandler extends Handler {
    final DressupActivity activity;

    BitmapUpdateHandler(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.activity.hideLoading();
        // Loading is hidden before this check, so a result that arrives after inFlow is cleared
        // still clears the indicator but is not shown.
        if (this.activity.inFlow) {
            this.activity.filterImageView.setVisibility(View.VISIBLE);
            this.activity.filterImageView.setImageBitmap((Bitmap) msg.obj);
        }
    }
}
