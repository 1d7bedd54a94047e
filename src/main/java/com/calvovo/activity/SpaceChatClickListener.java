/*
 * Handles the chat button on a space page by passing three guards before opening ChatActivity: the
 * profile must have loaded, the viewer must not be the owner, and the viewer must be logged in. A
 * viewer who is not logged in is sent to LoginActivity instead, which is started for a result with
 * request code 0. The chat screen receives the owner's uid, nickname and icon.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;

class SpaceChatClickListener implements View.OnClickListener {

	final SpaceActivity activity;
	
	SpaceChatClickListener(final SpaceActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		if (!activity.infoLoaded) {
			ToastUtil.showToast(activity.activity, "数据未加载完成", "error");
        } else {
			try {
				// Compares the stored uid preference with the owner's uid. If reading spaceInfo
				// throws, the error is printed and the self-chat check is skipped rather than
				// blocking the chat.
				if (AppUtil.getPreference(activity.activity, "uid").equals((String) activity.spaceInfo.get("uid"))) {
	    			ToastUtil.showToast(activity.activity, "不能和自己私聊", "error");
					return;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	        if (!activity.logined) {
    			ToastUtil.showToast(activity.activity, "请先登录", "error");
	        	Intent intent = new Intent(activity.activity, LoginActivity.class);
	        	activity.startActivityForResult(intent, 0);
	    		activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	        } else {
	        	try {
					Intent intent = new Intent(activity.activity, ChatActivity.class);
					intent.putExtra("uid", activity.spaceInfo.getString("uid"));
					intent.putExtra("nickname", (String) activity.spaceInfo.get("nickname"));
					intent.putExtra("icon", (String) activity.spaceInfo.get("icon"));
					activity.startActivity(intent);
		    		activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
        }
	}

}
