package com.calvovo.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ImageResultHandler extends Handler {
    final ImageLoader loader;
    private final ImageLoader.ImageCallback callback;
    private final String tag;

    ImageResultHandler(ImageLoader loader, ImageLoader.ImageCallback callback, String tag) {
        this.loader = loader;
        this.callback = callback;
        this.tag = tag;
    }
    @Override
    public void handleMessage(Message message) {
        callback.onImageLoaded((Bitmap) message.obj, tag);
    }
}
