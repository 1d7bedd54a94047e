/*
 * Applies the reply of a nickname update, a JSON string or null in msg.obj, on the handler's
 * thread. It closes the progress dialog first. On a status ending in "ok" it stores and displays
 * activity.newNickname and shows the server message as a success. Otherwise it shows that message
 * as an error.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class NicknameUpdateHandler extends Handler {
	
	final SettingActivity activity;
	
	NicknameUpdateHandler(SettingActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.progressDialog.dismiss();
		if(msg.obj == null) {
			ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
		} else {
			try {
				JSONObject jsonObject = new JSONObject((String)msg.obj);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if(status.endsWith("ok")) {
					// Saves activity.newNickname, so it must still hold the nickname that was sent;
					// nothing is saved or shown on failure.
					AppUtil.setPreference(activity.activity, "nickname", activity.newNickname);
					activity.iconTextView.setText(activity.newNickname);
					if(!message.equals("")) {
						ToastUtil.showToast(activity.activity, message, "success");
					}
				} else {
					if(!message.equals("")) {
						ToastUtil.showToast(activity.activity, message, "error");
					}
				}
			} catch (JSONException e) {
				// A body that is not JSON, or lacks status or message, is only logged. No toast
				// appears, unlike the null case.
				e.printStackTrace();
			}
		}
	}
	
}
