/*
 * Runs on the main thread with the like request's raw JSON text in message.obj.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the like reply; a like counted on the server updates the count on the button.
 */
class AlbumLikeHandler extends Handler {
	final AlbumActivity activity;
	AlbumLikeHandler(AlbumActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		// A null obj means the request got no reply; the generic request error is shown.
		if (message.obj == null) {
			activity.showError(activity.getString(R.string.request_error));
			return;
		}
		try {
			JSONObject json = new JSONObject((String) message.obj);
			String status = json.getString("status");
			String text = json.getString("message");
			// The count is applied whenever present, whatever the status, e.g. cnt_like 12 shows
			// 变12.
			if (json.has("cnt_like")) {
				activity.likeButton.setText("变" + json.getString("cnt_like"));
			}
			if (!text.equals("")) {
				// The status only picks the toast style; an empty message shows nothing.
				ToastUtil.showToast(activity.activity, text, status.equals("ok") ? "success" : "error");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
