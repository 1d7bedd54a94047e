/*
 * Main-thread handler for MyFavActivity's delete reply.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

// Drops the deleted row from the list once the server confirms it.
class DeleteHandler extends Handler {
	final MyFavActivity activity;

	DeleteHandler(MyFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// No reply parses as "" and shows the request error.
			JSONObject json = new JSONObject(msg.obj == null ? "" : (String) msg.obj);
			String message = json.optString("message");
			if ("ok".equals(json.optString("status"))) {
				// remove(int) drops the row at selectedIndex, which must still be the index
				// DeleteTask read.
				activity.items.remove(activity.selectedIndex);
				activity.adapter.notifyDataSetChanged();
				activity.emptyTipLayout.setVisibility(activity.items.size() == 0 ? View.VISIBLE : View.GONE);
				// The success toast shows even when message is empty.
				ToastUtil.showToast(activity.activity, message, "success");
			} else if (!message.equals("")) {
				MyFavActivity.callShowError(activity, message);
			}
		} catch (JSONException e) {
			MyFavActivity.callShowError(activity, activity.getString(R.string.request_error));
		}
	}
}
