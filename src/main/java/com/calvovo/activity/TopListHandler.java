/*
 * Handler for the hairstyle top-list reply. It hides loading and cancels any pending hairLoader
 * run on hairListHandler. On an ok status it appends each returned item as a string map to
 * hairItems and rebuilds the hair list; fail and unknown statuses show error toasts.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TopListHandler extends Handler {
	final DressupActivity activity;
	
	TopListHandler(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message message) {
		// 隐藏loading
		this.activity.hideLoading();
		this.activity.hairListHandler.removeCallbacks(this.activity.hairLoader);
		super.handleMessage(message);
		// A null obj, meaning the request failed, is dropped without any message.
		if (message.obj != null) {
			try {
				JSONObject json = new JSONObject((String) message.obj);
				String status = json.getString("status");
				String msgStr = json.getString("message");
				if (status.equals("ok")) {
					JSONArray dataArray = json.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); ++i) {
						JSONObject itemObject = (JSONObject) dataArray.opt(i);
						HashMap values = new HashMap();
						Iterator keys = itemObject.keys();
						
						while (keys.hasNext()) {
							String key = (String) keys.next();
							values.put(key, itemObject.getString(key));
						}
						
						// Items are appended to hairItems, which is not cleared here.
						this.activity.hairItems.add(values);
					}
					
					this.activity.loadHairList();
				} else if (status.equals("fail")) {
					if (!msgStr.equals("")) {
						ToastUtil.showToast(this.activity.activity, msgStr, "error");
					}
				} else {
					ToastUtil.showToast(this.activity.activity, this.activity.getString(R.string.request_error).toString(), "error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(this.activity.activity, this.activity.getString(R.string.request_error).toString(), "error");
			}
		}
		
	}
	
}
