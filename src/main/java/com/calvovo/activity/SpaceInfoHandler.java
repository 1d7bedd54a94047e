/*
 * Receives the profile reply for the space page. It first cancels any pending loadInfoRunnable on
 * infoHandler and then parses the body. A null body is ignored without any message.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

// 用户信息获取
class SpaceInfoHandler extends Handler {

	final SpaceActivity activity;
	
	SpaceInfoHandler(final SpaceActivity act) {
		super();
		activity = act;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		activity.infoHandler.removeCallbacks(activity.loadInfoRunnable);
		if (msg.obj != null) {
			String rsp = (String) msg.obj;
			JSONObject jObject;
			try {
				jObject = new JSONObject(rsp);
                String status = jObject.getString("status");
                String message = jObject.getString("message");
                // spaceInfo is replaced before status is checked, so a non-ok reply still
                // overwrites it. A missing or non-object data field throws first, and the error
                // message is then skipped.
                activity.spaceInfo = jObject.getJSONObject("data");

                if (status.equals("ok")) {
                	// 绑定用户信息
                	activity.bindSpaceInfo();
                } else {
        			// 获取错误
        			if (!message.equals("")) {
            			activity.showError(message);
        			}
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
