/*
 * Handles a reply for LoginActivity. It always dismisses the progress dialog first. A null msg.obj
 * shows the request_error toast; otherwise obj is parsed as a JSON string with status and message
 * fields, and the message is toasted as success or error.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class FindPasswordHandler extends Handler{
	final LoginActivity loginActivity;

	FindPasswordHandler(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		loginActivity.progressDialog.dismiss();
		
		if(msg.obj == null){
			
			ToastUtil.showToast(loginActivity.activity, loginActivity.getString(R.string.request_error), "error");
			
		} else {
			
			try {
				JSONObject jo = new JSONObject((String) msg.obj);
				String status = jo.getString("status");
				String message = jo.getString("message");

				// Any status ending in "ok" counts as success, and an empty message shows no toast
				// in either branch.
				if (status.endsWith("ok")) {
					if(!message.equals("")){
						ToastUtil.showToast(loginActivity.activity, message, "success");
					}
					
				} else {
					
					if(!message.equals("")){
						ToastUtil.showToast(loginActivity.activity, message, "error");
					}
				}

			} catch (JSONException e) {
				// A malformed reply, or a missing status or message key, is only logged and no
				// toast is shown.
				e.printStackTrace();
			}
			
		}
	}

}
