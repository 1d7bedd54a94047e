/*
 * Reads the search fields of SearchResourceActivity, makes one upload call that returns its reply
 * synchronously, and passes the raw reply text to dataHandler. All parsing is left to that
 * handler.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

import java.util.HashMap;
import java.util.Map;

// Posts the search for keyword and packageId and hands the body (null on failure) to dataHandler.
class SearchLoadTask implements Runnable {
	final SearchResourceActivity activity;

	SearchLoadTask(SearchResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		// A null keyword is sent as empty text. packageId goes as it is.
		params.put("keyword", activity.keyword == null ? "" : activity.keyword);
		params.put("packageId", activity.packageId);
		params.put("page", String.valueOf(activity.page));
		params.put("maxItems", String.valueOf(activity.maxItems));
		String content = HttpUploader.upload(null, AppUtil.buildApiUrl(activity.activity, "search_resource"), params);
		// Only obj is set, so the handler can tell this reply apart by its content alone.
		Message message = new Message();
		message.obj = content;
		activity.dataHandler.sendMessage(message);
	}
}
