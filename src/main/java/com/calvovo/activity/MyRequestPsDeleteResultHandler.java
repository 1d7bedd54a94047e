/*
 * Takes the result of a request deletion on the handler's thread, reports it to the user, and then
 * reloads the list on every path. msg.obj holds the raw response body, or null when no usable
 * reply came back.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class MyRequestPsDeleteResultHandler extends Handler {
    final MyRequestPsActivity activity;

    MyRequestPsDeleteResultHandler(MyRequestPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A null body shows no message, but the list is still refreshed.
        if (msg.obj == null) {
            activity.refreshList();
            return;
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject((String) msg.obj);
            String status = jsonObj.getString("status");
            String message = jsonObj.getString("message");
            if (status.equals("ok")) {
                // An empty message suppresses the success toast. The refresh below runs either
                // way.
                if (!message.equals("")) {
                    ToastUtil.showToast(activity.activity, message, "success");
                }
            } else if (!message.equals("")) {
                activity.showError(message);
            }
        } catch (JSONException e) {
            // Malformed JSON, or a reply without a status or message key, ends up here and then
            // falls through to the refresh.
            e.printStackTrace();
        }
        activity.refreshList();
    }
}
