/*
 * Handles the reply to a follow toggle on the Looper of the thread that constructed it. A null
 * body shows the generic request error. A reply with status "ok" flips following and relabels
 * followButton, and any other status shows the server's message instead. Empty messages are never
 * shown, and a malformed reply is only printed.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 关注结果处理
class SpaceFollowHandler extends Handler {

	final SpaceActivity activity;
	
	SpaceFollowHandler(final SpaceActivity act) {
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
                	// following flips only after the server agrees, so it stays in step with the
                	// totag that SpaceFollowThread derives from it.
                	activity.following = !activity.following;
                	if (activity.following) {
                    	activity.followButton.setText(" 取消关注");
                	} else {
                    	activity.followButton.setText(" 加关注");
                	}
                    // 关注成功提示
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
