/*
 * Receives the change-password reply on the main thread, closes the settings screen's progress
 * dialog and reports the outcome.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the server message as a toast, green on any status ending in "ok". An empty message shows
 * nothing, and a JSONException is only logged.
 */
class ChangePasswordHandler extends Handler {
	
	final SettingActivity activity;
	
	ChangePasswordHandler(SettingActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// progressDialog must be set before the request is sent, since it is dismissed on every
		// path.
		activity.progressDialog.dismiss();
		if(msg.obj == null) {
			// A null obj stands for a request with no reply and shows the generic error.
			ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
		} else {
			try {
				JSONObject jsonObject = new JSONObject((String)msg.obj);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				// endsWith, not equals, decides success, so a status of ok passes, as does any
				// text ending in ok.
				if(status.endsWith("ok")) {
					if(!message.equals("")) {
						ToastUtil.showToast(activity.activity, message, "success");
					}
				} else {
					if(!message.equals("")) {
						ToastUtil.showToast(activity.activity, message, "error");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
