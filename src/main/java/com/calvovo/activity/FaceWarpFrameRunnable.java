/*
 * Saves the current warped face to facewarp_frame_last.png under the makeup path, then switches
 * the screen to point editing and hides loading. Its view calls must run on the UI thread.
 */
package com.calvovo.activity;

import android.graphics.Color;
import android.view.View;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;

class FaceWarpFrameRunnable implements Runnable {
    final DressupActivity activity;

    FaceWarpFrameRunnable(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The frame is written before any view changes, so the file exists by the time the point
        // controls show.
        BitmapUtil.saveBitmap(this.activity.warpedFaceBitmap, StorageSetup.getMakeupPath() + "/facewarp_frame_last.png");
        // The point controls appear, while the help, mask and resize views hide.
        this.activity.pointCtlView.setVisibility(View.VISIBLE);
        this.activity.faceView.setBackgroundColor(Color.parseColor("#000000"));
        this.activity.iconImageView.setAlpha(0.5f);
        this.activity.scaleHelpBtn.setVisibility(View.GONE);
        this.activity.iconMaskView.setVisibility(View.GONE);
        this.activity.resizeTabView.setVisibility(View.GONE);
        // selectedPoint is reapplied once the point controls are visible again.
        this.activity.selectPointHandle(this.activity.selectedPoint);
        // rotating is set before start() is called on iconRotateView.
        this.activity.iconRotateView.rotating = true;
        this.activity.iconRotateView.start();
        // Loading hides last, only after every view change above.
        this.activity.hideLoading();
    }
}
