/*
 * Uploads the image at tmpImagePath, with the stored uid and account_key, to "update_profile"
 * through HttpUploader off the UI thread. It posts HttpUploader's returned string, as is, to
 * avatarHandler in msg.obj.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class UploadProfileThread extends Thread {
	
	final SettingActivity activity;
	
	UploadProfileThread(SettingActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtil.getPreference(activity.activity, "uid"));
		params.put("account_key", AppUtil.getPreference(activity.activity, "account_key"));
		// The file must exist at tmpImagePath before the thread starts. This class applies no
		// timeout or status check of its own.
		String result = HttpUploader.upload(new File(activity.tmpImagePath), AppUtil.getUrl(activity.activity, "update_profile"), params);
		Message msg = new Message();
		msg.obj = result;
		activity.avatarHandler.sendMessage(msg);
	}
	
}
