/*
 * Handles the reply to a request-info call. The loading dialog is dismissed first on every path,
 * and a null body shows the request_error toast. Otherwise any non-empty server message is
 * toasted. When the status ends in ok, the resource object is copied key by key into a string map
 * and handed to openDressup.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MyRequestPsInfoHandler extends Handler {
    final MyRequestPsActivity activity;

    MyRequestPsInfoHandler(MyRequestPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.loadingDialog.dismiss();
        if (msg.obj == null) {
            ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject((String) msg.obj);
            // status and message are both required keys. If either is missing, getString throws,
            // and the catch only prints the stack, so the user sees no toast.
            String status = jsonObj.getString("status");
            String message = jsonObj.getString("message");
            if (!message.equals("")) {
                ToastUtil.showToast(activity.activity, message, "success");
            }
            if (status.endsWith("ok")) {
                JSONObject resourceObj = jsonObj.getJSONObject("resource");
                if (resourceObj != null) {
                    Map<String, String> resource = new HashMap<String, String>();
                    Iterator<?> keys = resourceObj.keys();
                    // Each value is stored through getString, so numbers and nested objects arrive
                    // in openDressup as their text form.
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        String value = resourceObj.getString(key);
                        resource.put(key, value);
                    }
                    activity.openDressup(resource);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
