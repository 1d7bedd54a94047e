/*
 * Builds the favourites-list request from the stored login preferences and the activity's paging
 * state, runs it inside run, and posts the reply to dataHandler.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

import java.util.HashMap;
import java.util.Map;

// Posts the request for a page of the user's favourites and hands the body
// (null on failure) to dataHandler.
class LoadTask implements Runnable {
	final MyFavActivity activity;

	LoadTask(MyFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtil.getPreference(activity.activity, "uid"));
		params.put("account_key", AppUtil.getPreference(activity.activity, "account_key"));
		// page and maxItems are read when run executes, so the activity must set them for the
		// wanted page first; this task never changes page itself.
		params.put("page", String.valueOf(activity.page));
		params.put("maxItems", String.valueOf(activity.maxItems));
		String content = HttpUploader.upload(null, AppUtil.buildApiUrl(activity.activity, "myfav_list"), params);
		// A message goes out even when the body is null, so dataHandler sees every attempt.
		Message message = new Message();
		message.obj = content;
		activity.dataHandler.sendMessage(message);
	}
}
