/*
 * Answers a web page's request for stored values. The JSON argument lists the wanted preference
 * keys in a comma-separated fields entry, and each key is added to the same object with its
 * preference value. The object is then passed back to the page's userInfo JavaScript function.
 */
package com.calvovo.activity;

import com.calvovo.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

class NotifyUserInfoTask implements Runnable {
	final NotifyActivity.AndroidBridge bridge;
	private final String json;

	NotifyUserInfoTask(NotifyActivity.AndroidBridge bridge, String json) {
		this.bridge = bridge;
		this.json = json;
	}

	@Override
	public void run() {
		// only the app's own server pages may read preferences: links lead anywhere inside the view
		if (!AppUtil.isApiPage(bridge.activity, bridge.activity.webView.getUrl())) {
			return;
		}
		try {
			JSONObject jsonObj = new JSONObject(json);
			// For fields "uid,account_key" both keys are added next to fields itself. A space
			// after a comma stays part of the key.
			String[] fieldsArr = jsonObj.getString("fields").split(",");
			for (int i = 0; i < fieldsArr.length; i++) {
				jsonObj.put(fieldsArr[i], AppUtil.getPreference(
						bridge.activity, fieldsArr[i]));
			}
			// escaped so the text stays inside the single-quoted JavaScript string
			String userInfo = jsonObj.toString().replace("\\", "\\\\")
					.replace("'", "\\'");
			bridge.activity.webView.loadUrl("javascript:userInfo('" + userInfo
					+ "')");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
