/*
 * Handles the reply of the video request. A null reply or bad JSON dismisses the loading dialog
 * and shows a request error toast. A good reply stores the video URL and starts loading the
 * thumbnail. The dialog is then left open for ThumbLoadCallback to close.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class PlayVideoHandler extends Handler {
    final PlayVideoActivity activity;

    PlayVideoHandler(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Null comes from a failed request or a non-200 status.
        if (msg.obj == null) {
            activity.loadingDialog.dismiss();
            ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
        } else {
            try {
                JSONObject json = new JSONObject((String) msg.obj);
                activity.videoUrl = json.getString("v_url");
                new ImageLoader().loadImage(activity.activity, json.getString("v_thumb"), "", new ThumbLoadCallback(this));

            } catch (JSONException e) {
                e.printStackTrace();
                activity.loadingDialog.dismiss();
                ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
            }

        }
    }

}
