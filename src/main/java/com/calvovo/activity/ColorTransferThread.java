/*
 * Background job that cuts matching squares from the filter icon and from the captured photo,
 * masks each one by lightness, and saves them to the temp folder as the destination and source
 * images. It then runs the activity's ColorTransfer with a scale taken from the skin slider and
 * posts an empty message to skinToneHandler. Both passes share tmp_tomask.png. Each crop is
 * written there, TomaskByThreshold runs, and the file is decoded back to build that crop's mask,
 * so the two passes must stay in this order.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Message;

import com.calvovo.model.MakeupModel;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;

class ColorTransferThread extends Thread {
    final DressupActivity activity;

    ColorTransferThread(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String dstImagePath = StorageSetup.getTmpPath() + "/colorTransfer_dst.png";
        String srcImagePath = StorageSetup.getTmpPath() + "/colorTransfer_src.png";
        String tmpPath = StorageSetup.getTmpPath() + "/tmp_tomask.png";
        Bitmap iconOriginal = BitmapFactory.decodeFile(StorageSetup.getMakeupPath()
                + "/iconFilter.png");
        Bitmap captureImage = BitmapFactory.decodeFile(activity.resPhotoPath);
        captureImage = activity.cropToScreen(captureImage);
        // Square crop sized at 40% of the image width
        int size = (int) (iconOriginal.getWidth() * 0.2);
        Bitmap iconCrop = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(iconCrop);
        // Drawing at (-1.5*size, -2*size) copies the region that starts 1.5*size across and 2*size
        // down. For example, a 500 px wide icon gives size 100 and a 200x200 crop taken from
        // (150,200).
        canvas.drawBitmap(iconOriginal, (int) (0 - (size * 1.5)), 0 - (size * 2), null);

        // The photo, already cropped to the screen, gets the same relative offsets, so both
        // squares cover the same part of their images.
        size = (int) (captureImage.getWidth() * 0.2);
        Bitmap captureCrop = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(captureCrop);
        canvas.drawBitmap(captureImage, (int) (0 - (size * 1.5)), 0 - (size * 2), null);
        BitmapUtil.saveBitmap(iconCrop, tmpPath);
        // The icon's mask must be decoded from tmp_tomask.png before the photo crop overwrites
        // that file.
        activity.TomaskByThreshold();
        Bitmap resultImage = BitmapUtil.applyMask(iconCrop,
                MakeupModel.toLightnessMask(BitmapFactory.decodeFile(tmpPath)));
        BitmapUtil.saveBitmap(resultImage, dstImagePath);
        BitmapUtil.saveBitmap(captureCrop, tmpPath);
        activity.TomaskByThreshold();
        Bitmap srcResultImage = BitmapUtil.applyMask(captureCrop,
                MakeupModel.toLightnessMask(BitmapFactory.decodeFile(tmpPath)));
        BitmapUtil.saveBitmap(srcResultImage, srcImagePath);
        resultImage.recycle();
        srcResultImage.recycle();

        // Progress 50 gives scale 1.0. Each 15 points away from 50 moves the scale by 0.1, so 80
        // gives 1.2 and 20 gives 0.8.
        double scale = 1.0 + (activity.skinBar.getProgress() - 50) / 150.0f;
        activity.ColorTransfer(scale);
        Message msg = new Message();
        // The empty message only signals that the transfer has finished.
        activity.skinToneHandler.sendMessage(msg);
    }
}
