/*
 * Parses a server reply, a JSON string in Message.obj. On status ok with no poster id it marks the
 * face loaded and shows the main view. With a poster id it fades the lock tip and downloads the
 * poster image. Any other status shows its message in the lock tip.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandler2 extends Handler {
    final DressupActivity activity;

    ResponseHandler2(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A null obj counts as a failed request: only a retry toast is shown, and no state
        // changes.
        if (msg.obj == null) {
            ToastUtil.showToast(this.activity.activity, "请求失败，请重试", "error");
            return;
        }
        try {
            JSONObject jobj = new JSONObject((String) msg.obj);
            String status = jobj.getString("status");
            // getString throws JSONException if either key is missing, and the catch below turns
            // that into the same retry toast.
            String message = jobj.getString("message");
            if (!status.equals("ok")) {
                // A non-ok reply with an empty message changes nothing on screen.
                if (!message.equals("")) {
                    this.activity.showLockTip("error", message);
                }
            } else if (this.activity.posterResplusId == 0) {
                this.activity.faceLoaded = true;
                this.activity.showMainView();
            } else {
                this.activity.fadeOutLockTip();
                this.activity.downloadPosterImage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(this.activity.activity, "请求失败，请重试", "error");
        }
    }
}
