/*
 * Uploads the image at tmpImagePath, with the stored uid and account_key, as the space picture
 * through HttpUploader off the UI thread.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class UploadSpacePictureThread extends Thread {

	final SettingActivity activity;

	UploadSpacePictureThread(SettingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		// Same form fields and source file as the profile upload; only the endpoint and the
		// receiving handler differ.
		params.put("uid", AppUtil.getPreference(activity.activity, "uid"));
		params.put("account_key", AppUtil.getPreference(activity.activity, "account_key"));
		// Uploads tmpImagePath to "update_space_picture"; the file must exist first. The result
		// goes to coverHandler unchanged, what 0.
		String result = HttpUploader.upload(new File(activity.tmpImagePath), AppUtil.getUrl(activity.activity, "update_space_picture"), params);
		Message msg = new Message();
		msg.obj = result;
		activity.coverHandler.sendMessage(msg);
	}

}
