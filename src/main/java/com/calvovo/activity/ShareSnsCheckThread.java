/*
 * Asks the check_sns API, from a background thread, which social accounts the stored uid has
 * linked, sending only the uid through HttpUploader with no file, and posts the reply to
 * saveHandler.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

import java.util.HashMap;
import java.util.Map;

class ShareSnsCheckThread extends Thread {

    final ShareActivity activity;

    ShareSnsCheckThread(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppUtil.getPreference(activity.activity, "uid"));
        String url = AppUtil.buildApiUrl(activity.activity, "check_sns");
        String response = HttpUploader.upload(null, url, params);

        Message msg = new Message();
        msg.obj = response;
        // what 0 marks the check_sns reply; ShareCheckThread uses what 1 on the same handler.
        msg.what = 0;
        activity.saveHandler.sendMessage(msg);
    }
}
