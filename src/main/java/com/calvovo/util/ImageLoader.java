package com.calvovo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

@SuppressLint("HandlerLeak")
public class ImageLoader {
    public interface ImageCallback {
        public void onImageLoaded(Bitmap bitmap, String tag);
    }

    public void loadImage(Context context, String url, String tag, ImageCallback imageCallback) {
        final Handler handler = new ImageResultHandler(this, imageCallback, tag);

        (new CacheImageThread(this, context, url, handler)).start();
    }
}
