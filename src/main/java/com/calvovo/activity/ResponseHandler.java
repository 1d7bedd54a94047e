/*
 * Handler for two kinds of reply on one queue. what 0 carries a resource_lib_check result and
 * either unlocks and downloads the poster or shows a lock tip. what 1 carries a resource list: its
 * entries are copied into string maps, appended to the glass, necklace or poster list chosen by
 * posterType, and that list is then repopulated.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.view.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandler extends Handler {
	final DressupActivity activity;

	ResponseHandler(DressupActivity act) {
		this.activity = act;
	}

	// what 0: resource_lib_check result, what 1: resource_lib list
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		this.activity.hideLoading();
		// A null obj means the request failed, so an error toast asks the user to retry.
		if (msg.obj == null) {
			ToastUtil.showToast(this.activity.activity, "请求失败，请重试", "error");
		} else {
			try {
				JSONObject json = new JSONObject((String)msg.obj);
				// Both status and message are required; getString throws if either is missing,
				// which lands in the catch and shows the same error toast.
				String status = json.getString("status");
				String msgStr = json.getString("message");
				if (msg.what == 0) {
					String event = json.getString("event");
					if (status.equals("ok")) {
						activity.lockTipView.setVisibility(View.GONE);
						activity.downloadPosterImage();
					} else if (!msgStr.equals("")) {
						activity.showLockTip(event, msgStr);
						activity.hideLoading();
					}
				}
				
				if (msg.what == 1 && status.equals("ok")) {
					JSONArray dataArray = json.getJSONArray("data");
					int i;
					JSONObject itemObject;
					HashMap<String, String> values;
					Iterator<String> keys;
					if (this.activity.posterType == 11) {
						// Every value is read as a string, and items are appended without the list
						// being cleared here, so a repeated reply adds duplicates; poster types
						// other than 11, 12 and 21 are ignored.
						for (i = 0; i < dataArray.length(); i++) {
							itemObject = (JSONObject)dataArray.opt(i);
							values = new HashMap<String, String>();
							keys = itemObject.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								values.put(key, itemObject.getString(key));
							}

							activity.glassItems.add(values);
						}

						activity.populateGlassList();
						return;
					} else if (activity.posterType == 12) {
						for (i = 0; i < dataArray.length(); i++) {
							itemObject = (JSONObject)dataArray.opt(i);
							values = new HashMap();
							keys = itemObject.keys();

							while (keys.hasNext()) {
								String key = keys.next();
								values.put(key, itemObject.getString(key));
							}

							activity.necklaceItems.add(values);
						}

						activity.populateNecklaceList();
						return;
					} else if (activity.posterType == 21) {
						for (i = 0; i < dataArray.length(); i++) {
							itemObject = (JSONObject)dataArray.opt(i);
							values = new HashMap();
							keys = itemObject.keys();

							while (keys.hasNext()) {
								String key = keys.next();
								values.put(key, itemObject.getString(key));
							}

							activity.posterItems.add(values);
						}

						activity.populatePosterList();
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(this.activity.activity, "请求失败，请重试", "error");
			}
		}
	}

}
