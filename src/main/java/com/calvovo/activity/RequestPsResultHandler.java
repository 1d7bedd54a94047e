/*
 * Handles the submission reply after closing the progress dialog. On ok it shows any message as a
 * success toast and leaves the screen. Otherwise it shows any message as an error toast. A
 * malformed reply shows a fixed failure toast.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

class RequestPsResultHandler extends Handler {
    final RequestPsActivity activity;

    RequestPsResultHandler(RequestPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        activity.progressDialog.dismiss();

        // A null reply toasts only when the network is down; with a network present it is silent.
        if (msg.obj == null) {
            if (!AppUtil.isNetworkAvailable(activity.activity)) {
                ToastUtil.showToast(activity.activity, "请检查网络连接", "error");
            }
        } else {
            try {
                JSONObject json = new JSONObject((String) msg.obj);

                String status = json.getString("status");
                String message = json.getString("message");

                if (status.equals("ok")) {
                    if (!message.equals("")) {
                        ToastUtil.showToast(activity.activity, message, "success");
                    }

                    // Only the ok branch leaves, so after an error the user stays on the form and
                    // can resubmit.
                    activity.goBack();
                } else {
                    if (!message.equals("")) {
                        ToastUtil.showToast(activity.activity, message, "error");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();

                ToastUtil.showToast(activity.activity, "提交失败，请重试", "error");
            }
        }
    }
}
