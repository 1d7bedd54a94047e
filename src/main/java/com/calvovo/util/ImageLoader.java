package com.calvovo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

@SuppressLint("HandlerLeak")
public class ImageLoader {
    public interface ImageCallback {
        public void onImageLoaded(Bitmap bitmap, String url);
    }

    public void loadImage(Context context, String fileName, String url, ImageCallback imageCallback) {
        final Handler handler = new ImageResultHandler(this, imageCallback, url);

        (new CacheImageThread(this, context, fileName, handler)).start();
    }
}
