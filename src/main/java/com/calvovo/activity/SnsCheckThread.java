/*
 * Asks the server which SNS logins are enabled for the stored uid, through HttpUploader.upload
 * with no file, and posts the reply to loginActivity.authHandler. what is set to 0 to mark the
 * message as this check's reply.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

import java.util.HashMap;
import java.util.Map;

class SnsCheckThread extends Thread {
	final LoginActivity loginActivity;

	SnsCheckThread(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	@Override
	public void run() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", AppUtil.getPreference(loginActivity.activity, "uid"));
		String result = HttpUploader.upload(null, AppUtil.buildApiUrl(loginActivity.activity, "check_sns"),map);
		
		Message msg = new Message();
		msg.obj = result;
		// Code 0 separates this reply from SnsLoginCheckThread's code 1 on the same handler.
		msg.what = 0;
		loginActivity.authHandler.sendMessage(msg);
	}
}
