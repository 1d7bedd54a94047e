/*
 * Runs on the main thread with MyAlbumActivity's server reply as text in message.obj, shows the
 * reply's message as a success or error toast, then calls reload on every path, including no reply
 * and unreadable JSON.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the album action's outcome and always reloads.
 */
class AlbumDeleteResultHandler extends Handler{
	final MyAlbumActivity activity;
	AlbumDeleteResultHandler(MyAlbumActivity activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message message){
		super.handleMessage(message);
		// A null obj means no reply; it reloads with no message.
		if(message.obj == null){
			activity.reload();
		}
		else {
			try {
				JSONObject result = new JSONObject((String)message.obj);
				// getString throws when status or message is missing, which skips both toasts.
				String status = result.getString("status");
				String resultMessage = result.getString("message");
				// Only the exact text ok counts as success here.
				if(status.equals("ok")){
					// An empty message shows nothing on either path.
					if(!resultMessage.equals("")){
						ToastUtil.showToast(activity.activity, resultMessage, "success");
					}
				}
				else {
					if(!resultMessage.equals("")){
						activity.showError(resultMessage);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after a parse error too, so the list reloads whatever the reply was.
			activity.reload();
		}
	}
}
