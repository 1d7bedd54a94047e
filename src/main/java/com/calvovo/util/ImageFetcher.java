package com.calvovo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL into image views: from memory, else on a worker thread from the disk cache
 * (AppUtil.getCacheDir()/http), else over HTTP into that cache. Decoded no larger than the image
 * size.
 */
public class ImageFetcher {
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3);
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    // The request each view waits for, so a recycled row shows only its latest picture.
    private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int imageWidth;
    private int imageHeight;
    private int loadingImage;

    public ImageFetcher(Context context, int imageSize) {
        this.context = context;
        setImageSize(imageSize, imageSize);
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void loadImage(Object data, final ImageView imageView) {
        if (data == null) {
            return;
        }
        final String url = String.valueOf(data);
        final String key = url + "@" + imageWidth + "x" + imageHeight;
        final int width = imageWidth, height = imageHeight;
        Bitmap cached = MEMORY.get(key);
        if (cached != null) {
            PENDING.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        PENDING.put(imageView, key);
        if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        } else {
            imageView.setImageDrawable(null);
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeSampled(downloadImageFile(context, url), width, height);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            MEMORY.put(key, bitmap);
                        }
                        if (key.equals(PENDING.get(imageView))) {
                            PENDING.remove(imageView);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeSampled(File file, int width, int height) {
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    // The cached file for url, downloaded first if absent; the file does not exist if that failed.
    public static File downloadImageFile(Context context, String url) {
        File dir = new File(AppUtil.getCacheDir(), "http");
        dir.mkdirs();
        String name;
        try {
            name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16);
        } catch (Exception e) {
            name = Integer.toHexString(url.hashCode());
        }
        File file = new File(dir, "cache_" + name);
        if (file.exists()) {
            return file;
        }
        File part = new File(dir, "part_" + name + "_" + Thread.currentThread().getId());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                part.renameTo(file);
            }
        } catch (IOException e) {
            Log.e("ImageFetcher", "Error in downloadBitmap - " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            part.delete();
        }
        return file;
    }
}
