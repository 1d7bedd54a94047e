/*
 * Background thread that uploads the temporary tmp.jpg image to the psresult_submit endpoint
 * together with uid, account key and the item's reqps_id. It then passes the uploader's return
 * value unchanged to submitHandler.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class UploadPsResultThread extends Thread {
	final DressupActivity activity;
	
	UploadPsResultThread(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Map params = new HashMap();
		params.put("uid", AppUtil.getPreference(activity.activity, "uid"));
		params.put("account_key", AppUtil.getPreference(activity.activity, "account_key"));
		// A missing reqps_id is sent as the text "null".
		params.put("reqps_id", (new StringBuilder(String.valueOf((String)activity.itemParams.get("reqps_id")))).toString());
		String imagePath = (new StringBuilder(String.valueOf(StorageSetup.getTmpPath()))).append("/tmp.jpg").toString();
		File imageFile = new File(imagePath);
		String url = AppUtil.buildApiUrl(activity.activity, "psresult_submit");
		String result = HttpUploader.upload(imageFile, url, params);
		// The message is sent whatever upload returned, so submitHandler always hears back.
		Message message = new Message();
		message.obj = result;
		activity.submitHandler.sendMessage(message);
	}
	
}
