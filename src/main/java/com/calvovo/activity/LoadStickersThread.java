/*
 * Runs the sticker-list request on its own thread and passes the reply to the activity's
 * stickerHandler, so that handler does all the parsing and view updates.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

import java.util.HashMap;
import java.util.Map;

// Asks for the stickers of the chosen category (all of them when none is chosen) and hands the
// body (null on failure) to stickerHandler.
class LoadStickersThread extends Thread {
	final EditResourceActivity activity;

	LoadStickersThread(EditResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		// The category is read once, when run starts, so a later change does not affect this
		// request.
		params.put("cat", activity.selectedStickerCategory);
		String content = HttpUploader.upload(null, AppUtil.buildApiUrl(activity.activity, "sticker_list"), params);
		// A message is sent even when the body is null, so every attempt reaches the handler.
		Message message = new Message();
		message.obj = content;
		activity.stickerHandler.sendMessage(message);
	}
}
