/*
 * Runs on the message fragment's handler thread when a message action request finishes. It closes
 * the loading dialog and parses the JSON reply. It then shows the reply's message as a success or
 * error toast, and on "ok" asks the list to refresh.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ActionResultHandler extends Handler{
	final MessageFragment fragment;
	ActionResultHandler(MessageFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void handleMessage(Message message){
		super.handleMessage(message);
		// Dismissed before any parsing, so the dialog closes even when the reply is missing or
		// malformed.
		fragment.loadingDialog.dismiss();
		// no response body when the request failed
		if(message.obj == null) return;
		try {
			JSONObject result = new JSONObject((String)message.obj);
			String status = result.getString("status");
			String messageText = result.getString("message");
			if(status.equals("ok")){
				ToastUtil.showToast(fragment.activity, messageText, "success");
				// Only a successful action asks the pull-down list to refresh.
				fragment.pullDownList.startRefresh(true);
			}
			else {
				ToastUtil.showToast(fragment.activity, messageText, "error");
			}
		} catch (JSONException e) {
			// A reply that is not JSON or lacks "status" or "message" is only logged, and no toast
			// appears.
			e.printStackTrace();
		}
	}
}
