/*
 * Worker-thread side of deleting a favourite; DeleteHandler reads the reply on the main thread.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

import java.util.HashMap;
import java.util.Map;

// Removes the favourite at selectedIndex on the server and hands the body to deleteHandler.
class DeleteTask extends Thread {
	final MyFavActivity activity;

	DeleteTask(MyFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// items is read from this thread, so selectedIndex must not change before the request is
		// built.
		Map item = (Map) activity.items.get(activity.selectedIndex);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtil.getPreference(activity.activity, "uid"));
		params.put("account_key", AppUtil.getPreference(activity.activity, "account_key"));
		// Appending "" turns a missing id into the text null rather than throwing.
		params.put("album_id", item.get("album_id") + "");
		params.put("item_id", item.get("item_id") + "");
		// The file argument is null, so only the form fields go; a null content reaches
		// DeleteHandler, which shows the request error.
		String content = HttpUploader.upload(null, AppUtil.buildApiUrl(activity.activity, "delete_fav"), params);
		Message message = new Message();
		message.obj = content;
		activity.deleteHandler.sendMessage(message);
	}
}
