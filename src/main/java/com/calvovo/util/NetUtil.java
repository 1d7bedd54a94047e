package com.calvovo.util;

import android.os.Build;

public class NetUtil {

    // Connection reuse is broken before Froyo, so it is turned off there before HttpURLConnection.
    public static void prepare() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }
}
