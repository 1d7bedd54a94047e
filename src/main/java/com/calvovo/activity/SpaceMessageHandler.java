/*
 * Turns a generic status/message reply into feedback for the user. A null body shows the request
 * error; "ok" shows the server message as a success toast, and any other status shows it as an
 * error. A blank message gives no feedback at all. A reply that can't be parsed, or that lacks
 * status or message, is only printed.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class SpaceMessageHandler extends Handler {

	final SpaceActivity activity;
	
	SpaceMessageHandler(final SpaceActivity act) {
		super();
		activity = act;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.obj == null) {
			activity.showError(activity.getString(R.string.request_error));
		} else {
			String rsp = (String) msg.obj;
			JSONObject jObject;
			try {
				jObject = new JSONObject(rsp);
                String status = jObject.getString("status");
                String message = jObject.getString("message");

                if (status.equals("ok")) {
                    // 成功提示
        			if (!message.equals("")) {
            			ToastUtil.showToast(activity.activity, message, "success");
        			}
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
