/*
 * Applies the reply of a social account bind or unbind on the handler's thread. msg.what selects
 * the action: 0 is bind and 1 is unbind. activity.snsType picks which of the three labels and
 * "sns_<type>_bid" preferences change. On a status ending in "ok", a bind stores the returned
 * bind_id and an unbind clears it to an empty string. Either way, a non-empty server message is
 * toasted.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class SnsBindHandler extends Handler {
	
	final SettingActivity activity;
	
	SnsBindHandler(SettingActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.progressDialog.dismiss();
		if(msg.obj == null) {
			ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
		} else {
			try {
				JSONObject jsonObject = new JSONObject((String)msg.obj);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				// Any what other than 0 or 1 parses the body but changes nothing.
				if(msg.what == 0) {
					if(status.endsWith("ok")) {
						// snsType is read when the reply arrives, so it must still name the
						// platform the request was made for.
						if(activity.snsType.equals("weibo")) {
							activity.weiboBindLabel.setText("已绑定");
							// A success reply without bind_id throws here after the label already
							// reads bound, leaving the preference unchanged.
							AppUtil.setPreference(activity.activity, "sns_weibo_bid", jsonObject.getString("bind_id"));
						} else if(activity.snsType.equals("weixin")) {
							activity.weixinBindLabel.setText("已绑定");
							AppUtil.setPreference(activity.activity, "sns_weixin_bid", jsonObject.getString("bind_id"));
						} else {
							// Any snsType other than "weibo" or "weixin" falls through to the QQ
							// label and key.
							activity.qqBindLabel.setText("已绑定");
							AppUtil.setPreference(activity.activity, "sns_qq_bid", jsonObject.getString("bind_id"));
						}
						if(!message.equals("")) {
							ToastUtil.showToast(activity.activity, message, "success");
						}
					} else {
						if(!message.equals("")) {
							ToastUtil.showToast(activity.activity, message, "error");
						}
					}
				}
				if(msg.what == 1) {
					if(status.endsWith("ok")) {
						if(activity.snsType.equals("weibo")) {
							activity.weiboBindLabel.setText("未绑定");
							AppUtil.setPreference(activity.activity, "sns_weibo_bid", "");
						} else if(activity.snsType.equals("weixin")) {
							activity.weixinBindLabel.setText("未绑定");
							AppUtil.setPreference(activity.activity, "sns_weixin_bid", "");
						} else {
							activity.qqBindLabel.setText("未绑定");
							AppUtil.setPreference(activity.activity, "sns_qq_bid", "");
						}
						if(!message.equals("")) {
							ToastUtil.showToast(activity.activity, message, "success");
						}
					} else {
						if(!message.equals("")) {
							ToastUtil.showToast(activity.activity, message, "error");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
