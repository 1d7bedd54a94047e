/*
 * Handles the registration reply. It closes the progress dialog and shows any non-empty server
 * message. On success it sets result code 1 with a userInfo extra and finishes. Null replies and
 * malformed JSON show a request error toast instead.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterResultHandler extends Handler {
    final RegisterActivity activity;

    RegisterResultHandler(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        activity.progressDialog.dismiss();

        if (msg.obj == null) {
            ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
        } else {
            try {
                JSONObject json = new JSONObject((String) msg.obj);

                String status = json.getString("status");
                String message = json.getString("message");

                // Shown before the status check, so the message appears for both success and
                // failure.
                if (!message.equals("")) {
                    ToastUtil.showToast(activity.activity, message, "");
                }

                // Any status ending in "ok" counts as success here, including "ok" itself.
                if (status.endsWith("ok")) {
                    JSONObject data = json.getJSONObject("data");

                    // Reuses the launching intent as the result. The data goes in as a JSON
                    // string, since a JSONObject can't be an intent extra.
                    Intent i = activity.getIntent();
                    i.putExtra("userInfo", data.toString());

                    activity.activity.setResult(1, i);
                    activity.activity.finish();
                    activity.overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
            }
        }
    }
}
