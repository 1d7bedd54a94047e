/*
 * First step of the share image chain: it keeps the loaded bitmap as the activity's icon, then
 * loads bigImagePath and hands that result to ShareBitmapDownloadCallback, so the preview is laid
 * out only after the icon load has finished.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

import com.calvovo.util.ImageLoader;

class ShareBitmapLoadCallback implements ImageLoader.ImageCallback {
    final ShareActivity activity;

    ShareBitmapLoadCallback(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        activity.iconBitmap = bitmap;
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.loadImage(activity.activity, activity.bigImagePath, "", new ShareBitmapDownloadCallback(this));
    }
}
