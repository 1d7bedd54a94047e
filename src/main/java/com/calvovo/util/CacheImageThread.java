package com.calvovo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;

class CacheImageThread extends Thread {
    final ImageLoader loader;
    private final Context context;
    private final String url;
    private final Handler handler;

    CacheImageThread(ImageLoader loader, Context context, String url, Handler handler) {
        this.loader = loader;
        this.context = context;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            File file = ImageFetcher.downloadImageFile(context, url);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message msg = handler.obtainMessage(0, bitmap);
        handler.sendMessage(msg);
    }
}
