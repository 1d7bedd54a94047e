/*
 * Answers a web page's request for stored values. The JSON argument lists the wanted preference
 * keys in a comma-separated fields entry, and each key is added to the same object with its
 * preference value. The object is then handed to the page's userInfo JavaScript function. A
 * non-JSON argument or a missing fields key only logs the exception.
 */
package com.calvovo.activity;

import com.calvovo.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

class PageUserInfoTask implements Runnable {
    final PageActivity.AndroidBridge bridge;
    private final String json;

    PageUserInfoTask(PageActivity.AndroidBridge bridge, String json) {
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public void run() {
        // only the app's own server pages may read preferences: links lead anywhere inside the view
        if (!AppUtil.isApiPage(bridge.pageActivity, bridge.pageActivity.webView.getUrl())) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            String[] fieldsArr = jsonObj.getString("fields").split(",");
            for (int i = 0; i < fieldsArr.length; i++) {
                jsonObj.put(fieldsArr[i], AppUtil.getPreference(bridge.pageActivity, fieldsArr[i]));
            }
            // escaped so the text stays inside the single-quoted JavaScript string
            String userInfo = jsonObj.toString().replace("\\", "\\\\").replace("'", "\\'");
            bridge.pageActivity.webView.loadUrl("javascript:userInfo('" + userInfo + "')");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
