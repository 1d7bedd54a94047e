package com.calvovo.util;

import android.content.Context;

import java.io.File;

public class CacheCleaner {

    // Deletes the cache_* files of the disk cache folder uniqueName under AppUtil.getCacheDir().
    public static void clearCache(Context context, String uniqueName) {
        File[] files = new File(AppUtil.getCacheDir(), uniqueName).listFiles(new CacheFileFilter());
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
