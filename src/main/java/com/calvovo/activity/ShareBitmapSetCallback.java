/*
 * Stores a loaded bitmap as the share screen's original bitmap and lays it out as the preview
 * straight away, without loading an icon first.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

import com.calvovo.util.ImageLoader;

class ShareBitmapSetCallback implements ImageLoader.ImageCallback {
    final ShareActivity activity;

    ShareBitmapSetCallback(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        activity.originalBitmap = bitmap;
        activity.layoutPreview(activity.originalBitmap);
    }
}
