/*
 * Handler run after a face-warp step. It loads the warped frame from the makeup folder and shows
 * it in maskImageView. It also lays the frame over a white base of the same size to form the
 * activity's maskBitmap, and sets needsRedraw.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;

class FacewarpResultHandler extends Handler {
    final DressupActivity activity;

    FacewarpResultHandler(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.needsRedraw = true;
        // The warp step must already have written facewarp_frame_result.png. decodeFile gives null
        // for a missing file, and the size calls below need a bitmap.
        activity.warpedFaceBitmap =
                BitmapFactory.decodeFile(StorageSetup.getMakeupPath() + "/facewarp_frame_result.png");
        Bitmap baseMaskBmp = Bitmap.createBitmap(activity.warpedFaceBitmap.getWidth(),
                activity.warpedFaceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(baseMaskBmp);
        // Filling the base white means that any area the warped frame leaves uncovered reads as
        // white in maskBitmap.
        canvas.drawColor(Color.WHITE);
        baseMaskBmp = BitmapUtil.overlayBitmap(baseMaskBmp, activity.warpedFaceBitmap);
        activity.maskBitmap = baseMaskBmp;
        activity.maskImageView.setImageBitmap(activity.warpedFaceBitmap);
        // Loading is hidden here only while the icon-resize tool is active. Other tools leave the
        // loading view as it is.
        if(activity.currentTool.equals("iconresize")){
            activity.hideLoading();
        }
    }
}
