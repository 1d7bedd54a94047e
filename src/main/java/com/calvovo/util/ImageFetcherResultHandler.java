package com.calvovo.util;

import android.graphics.Bitmap;

/**
 * The result of a one-shot picture load through ImageLoader.loadImage, delivered on the main
 * thread: onImageFetchComplete with the picture, or onException when it could not be had.
 */
public abstract class ImageFetcherResultHandler implements ImageLoader.ImageCallback {

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        if (bitmap == null) {
            onException(false);
        } else {
            onImageFetchComplete(bitmap, url, false);
        }
    }

    protected abstract void onException(boolean fromCache);

    protected abstract void onImageFetchComplete(Bitmap image, String url, boolean fromCache);
}
