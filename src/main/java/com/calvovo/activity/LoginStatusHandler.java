/*
 * Handles replies from the SNS check requests on the UI thread, choosing its work from msg.what.
 * Code 0, which SnsCheckThread sets, carries per-platform flags that decide which SNS login
 * buttons are shown. Code 1, which SnsLoginCheckThread sets, carries a status that either starts
 * the ShareSDK user flow for loginActivity.platformName or ends the progress dialog with the
 * server's message. A null obj means the request failed and produces an error toast.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class LoginStatusHandler extends Handler{
	final LoginActivity loginActivity;

	LoginStatusHandler(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg.obj == null){
			loginActivity.progressDialog.dismiss();
			ToastUtil.showToast(loginActivity.activity, loginActivity.getString(R.string.request_error), "error");
		} else {
			try {
				JSONObject jo = new JSONObject((String) msg.obj);
				if(msg.what == 0){
						
						String weixin = jo.getString("weixin");
						String weibo = jo.getString("weibo");
						String qq = jo.getString("qq");

						// endsWith rather than equals, so "YES" and any value ending in "YES" both
						// show the button; other values leave its visibility unchanged.
						if (weixin.endsWith("YES")) {
							loginActivity.snsButton1.setVisibility(View.VISIBLE);
						}

						if (weibo.endsWith("YES")) {
							loginActivity.snsButton2.setVisibility(View.VISIBLE);
						}

						if (qq.endsWith("YES")) {
							loginActivity.snsButton3.setVisibility(View.VISIBLE);
						}
						loginActivity.progressDialog.dismiss();
				} else if(msg.what == 1) {
						String status = jo.getString("status");
						String message = jo.getString("message");
						
						// On "ok" the progress dialog stays open: loginActivity becomes the
						// platform's action listener and receives the outcome of showUser.
						if (status.endsWith("ok")) {
							Platform plat = ShareSDK.getPlatform(loginActivity.platformName);
							plat.setPlatformActionListener(loginActivity);
							plat.SSOSetting(true);
							plat.showUser(null);
						} else {
							loginActivity.progressDialog.dismiss();
							// An empty server message closes the dialog without showing a toast.
							if(!message.equals("")){
								ToastUtil.showToast(loginActivity.activity, message, "");
							}
						}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

}
