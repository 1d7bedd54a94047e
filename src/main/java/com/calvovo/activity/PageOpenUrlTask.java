/*
 * Runnable that opens url with an ACTION_VIEW intent, using the PageActivity held by the bridge.
 * If no app can handle the intent, startActivity throws, and the catch logs the error and shows a
 * short toast instead of crashing.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class PageOpenUrlTask implements Runnable {
    final PageActivity.AndroidBridge bridge;
    private final String url;

    PageOpenUrlTask(PageActivity.AndroidBridge bridge, String url) {
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            bridge.pageActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(bridge.pageActivity.getApplicationContext(), "您的设备没有安装浏览器", Toast.LENGTH_SHORT).show();
        }
    }
}
