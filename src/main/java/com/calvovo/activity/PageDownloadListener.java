/*
 * Implements WebView's DownloadListener. Instead of downloading inside the app, it fires an
 * ACTION_VIEW intent for the URL, so another app handles the file.
 */
package com.calvovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

/**
 * Hands a download link of the web page to the browser.
 */
class PageDownloadListener implements DownloadListener {
    final Activity activity;

    PageDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), "您的设备没有安装浏览器", Toast.LENGTH_SHORT).show();
        }
    }
}
