/*
 * Background thread that uploads tmp.jpg to resource_submit, with uid, account key and a base64
 * encoding of tmp_res.jpg as form fields. It forwards the uploader's return value to
 * submitHandler.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class UploadResourceThread extends Thread {
	final DressupActivity activity;
	
	UploadResourceThread(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Map params = new HashMap();
		params.put("uid", AppUtil.getPreference(activity.activity, "uid"));
		params.put("account_key", AppUtil.getPreference(activity.activity, "account_key"));
		// If encoding fails, the exception is only logged and the upload still goes ahead with an
		// empty resource field.
		String resource = "";
		
		try {
			resource = AppUtil.encodeFileBase64((new StringBuilder(String.valueOf(StorageSetup.getTmpPath()))).append("/tmp_res.jpg").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		params.put("resource", resource);
		String imagePath = (new StringBuilder(String.valueOf(StorageSetup.getTmpPath()))).append("/tmp.jpg").toString();
		File imageFile = new File(imagePath);
		String url = AppUtil.buildApiUrl(activity.activity, "resource_submit");
		String result = HttpUploader.upload(imageFile, url, params);
		// The message is sent unconditionally, so the handler must cope with whatever upload
		// returned.
		Message message = new Message();
		message.obj = result;
		activity.submitHandler.sendMessage(message);
	}
	
}
