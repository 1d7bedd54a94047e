/*
 * Handler for the reply to a follow change. A null reply shows the request-error text. Otherwise
 * the JSON status decides between reloading the list with a success toast and showing an error
 * toast, and the message field supplies the toast text.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class FollowActionHandler extends Handler {
    final FollowActivity activity;

    FollowActionHandler(FollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A null obj stands for a request that threw or did not return HTTP 200.
        if (msg.obj == null) {
            activity.showError(activity.getString(R.string.request_error));
        } else {
            try {
                JSONObject json = new JSONObject((String) msg.obj);
                String status = json.getString("status");
                String message = json.getString("message");

                // Success is tested with endsWith, so any status whose last two letters are "ok"
                // counts. The list reply, by contrast, needs an exact match.
                if (status.endsWith("ok")) {
                    activity.reloadList();
                    // An empty message only suppresses the toast. The list still reloads.
                    if (!message.equals(""))
                        ToastUtil.showToast(activity.activity, message, "success");
                } else {
                    if (!message.equals(""))
                        ToastUtil.showToast(activity.activity, message, "error");
                }
            } catch (JSONException e) {
                // Malformed text or a missing status or message key lands here. The error is only
                // printed, so no toast and no reload happen.
                e.printStackTrace();
            }
        }
    }
}
