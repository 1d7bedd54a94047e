/*
 * Handler for upload replies: it dismisses the loading dialog, then shows the server's message as
 * a success or error toast depending on status.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class SubmitResultHandler extends Handler {
	final DressupActivity activity;
	
	SubmitResultHandler(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		this.activity.loadingDialog.dismiss();
		// A null obj only produces a toast when the network is unavailable; otherwise the failure
		// is silent.
		if (message.obj == null) {
			if (!AppUtil.isNetworkAvailable(activity.activity)) {
				ToastUtil.showToast(this.activity.activity, "请检查网络连接", "error");
			}
		} else {
			try {
				JSONObject json = new JSONObject((String) message.obj);
				String status = json.getString("status");
				String msgStr = json.getString("message");
				
				if (status.equals("ok")) {
					// An empty message shows nothing, for success and failure alike.
					if (!msgStr.equals("")) {
						ToastUtil.showToast(this.activity.activity, msgStr, "success");
					}
				} else if (!msgStr.equals("")) {
					ToastUtil.showToast(this.activity.activity, msgStr, "error");
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing status or message field gives a generic
				// submit-failed toast.
				e.printStackTrace();
				ToastUtil.showToast(this.activity.activity, "提交失败，请重试", "error");
			}
		}
		
	}
	
}
