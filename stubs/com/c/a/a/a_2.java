// Stand-in for the crash-reporting library the app calls under this name (its service can't be had here):
// an uncaught exception is posted, with the app's custom info, to the URL the app gives, then handed on.
package com.c.a.a;

import android.content.Context;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class a_2 {
    private static boolean enabled = true;
    private static boolean debug;

    // reporting on or off
    public static void a(boolean on) { enabled = on; }

    // debug logging on or off
    public static void b(boolean on) { debug = on; }

    // install the handler that posts crash logs to url with the custom info
    public static void a(Context context, final String url, final Map<String, String> info) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, final Throwable error) {
                if (enabled) {
                    // posted from its own thread, as the main thread may not use the network
                    Thread sender = new Thread() {
                        public void run() { post(url, info, error); }
                    };
                    sender.start();
                    try {
                        sender.join(6000);
                    } catch (InterruptedException e) {
                    }
                }
                if (previous != null) previous.uncaughtException(thread, error);
            }
        });
    }

    static void post(String url, Map<String, String> info, Throwable error) {
        try {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            StringBuilder body = new StringBuilder("log=" + URLEncoder.encode(trace.toString(), "UTF-8"));
            for (Map.Entry<String, String> e : info.entrySet()) {
                body.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            if (debug) e.printStackTrace();
        }
    }
}
