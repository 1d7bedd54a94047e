/*
 * Second step of the share image chain: ShareBitmapLoadCallback starts this load, and the bitmap
 * it delivers becomes the activity's original bitmap and is laid out as the preview.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

import com.calvovo.util.ImageLoader;

class ShareBitmapDownloadCallback implements ImageLoader.ImageCallback {
    final ShareBitmapLoadCallback parent;

    ShareBitmapDownloadCallback(ShareBitmapLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        parent.activity.originalBitmap = bitmap;
        parent.activity.layoutPreview(parent.activity.originalBitmap);
    }
}
