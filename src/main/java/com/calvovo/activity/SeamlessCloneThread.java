/*
 * Background face compositing job. It cuts a square centred on the face midpoint out of
 * captureBitmap, with a side four times eyeDistance, and rescales it by the inverse of faceScale.
 * It writes that square as the source, the screen-cropped photo as the destination, and a mask
 * recolored white from that photo. The three files go to fixed temp paths that SeamlessClone runs
 * after.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Message;

import com.calvovo.model.MakeupModel;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;

/**
 * Writes source, destination and mask images to temp files, then runs SeamlessClone and signals
 * composeHandler.
 */
class SeamlessCloneThread extends Thread {
    final DressupActivity activity;

    SeamlessCloneThread(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Worked example: eyeDistance 50 and midpoint (300,400) give imageSize 100, a 200x200
        // bitmap, and start (200,300). That covers (200,300) to (400,500), centred on the face.
        float imageSize = activity.eyeDistance * 1.0f * 2;
        float startX = activity.faceMidX * 1.0f - imageSize;
        float startY = activity.faceMidY * 1.0f - imageSize;
        Bitmap result = Bitmap.createBitmap((int) (imageSize * 2), (int) (imageSize * 2),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Drawing at the negative start offset moves that region to the origin. Any part that
        // falls outside the capture stays transparent.
        canvas.drawBitmap(activity.captureBitmap, 0 - startX, 0 - startY, null);

        // The factor is the inverse of faceScale, for example 0.5 when faceScale is 2.
        result = BitmapUtil.scaleBitmap(result, 1.0f / activity.faceScale);

        String srcPath = StorageSetup.getTmpPath() + "/seamlessClone_src.png";
        BitmapUtil.saveBitmap(result, srcPath);
        Bitmap photoBitmap = BitmapFactory.decodeFile(activity.resPhotoPath);
        Bitmap dstBitmap = activity.cropToScreen(photoBitmap);
        photoBitmap.recycle();
        String dstPath = StorageSetup.getTmpPath() + "/seamlessClone_dst.png";
        BitmapUtil.saveBitmap(dstBitmap, dstPath);
        String maskPath = StorageSetup.getTmpPath() + "/seamlessClone_mask.png";

        int[] whiteColor = new int[3];
        whiteColor[0] = 255;
        whiteColor[1] = 255;
        whiteColor[2] = 255;
        Bitmap maskBitmap = MakeupModel.recolorPixels(dstBitmap, whiteColor, 1);
        BitmapUtil.saveBitmap(maskBitmap, maskPath);
        result.recycle();
        dstBitmap.recycle();
        // recolorPixels may return null, so the mask is recycled only when one exists.
        if (maskBitmap != null)
            maskBitmap.recycle();

        // SeamlessClone runs only after all three temp files are written and their bitmaps
        // recycled.
        activity.SeamlessClone();
        Message msg = new Message();
        activity.composeHandler.sendMessage(msg);
    }
}
