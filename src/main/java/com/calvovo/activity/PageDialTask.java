/*
 * Runnable that opens the dialer with phoneNumber filled in, using an ACTION_DIAL intent started
 * from PageActivity; the user still has to press call. If no app handles the intent, the exception
 * is logged and a short toast is shown.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class PageDialTask implements Runnable {
    final PageActivity.AndroidBridge bridge;
    private final String phoneNumber;

    PageDialTask(PageActivity.AndroidBridge bridge, String phoneNumber) {
        this.bridge = bridge;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void run() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.DIAL");
            intent.setData(Uri.parse("tel:" + phoneNumber));
            bridge.pageActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(bridge.pageActivity.getApplicationContext(), "电话拨打失败", Toast.LENGTH_SHORT).show();
        }
    }
}
