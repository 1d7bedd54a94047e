/*
 * Receives a loaded photo from ImageLoader and hands it to ViewPhotoActivity for display.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

import com.calvovo.util.ImageLoader;

class ViewPhotoBitmapCallback implements ImageLoader.ImageCallback {

    final ViewPhotoActivity activity;

    ViewPhotoBitmapCallback(ViewPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        // The bitmap is stored before showCurrentImage runs, and the loading dialog is dismissed
        // last; the tag argument is unused.
        this.activity.bitmap = bitmap;
        this.activity.showCurrentImage();
        this.activity.loadingDialog.dismiss();
    }
}
