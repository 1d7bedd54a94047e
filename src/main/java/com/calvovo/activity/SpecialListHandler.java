/*
 * Applies the special-topic reply to SpecialActivity. It stops any refresh or load-more animation
 * and cancels the pending loadRunnable. On "ok" it updates the category titles, appends each album
 * row and calls refreshItems. A null body shows the request error and the none tip, while a "fail"
 * status shows the tip only when items is empty.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SpecialListHandler extends Handler {

	final SpecialActivity activity;

	SpecialListHandler(final SpecialActivity act) {
		super();
		activity = act;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// 停止刷新动画
		if (!activity.refreshMode.equals("")) {
			if (activity.refreshMode.equals("refresh")) {
				activity.pullDownList.onRefreshComplete();
			} else {
				activity.pullDownList.onLoadMoreComplete();
			}
		}

		activity.loadHandler.removeCallbacks(activity.loadRunnable);
		if (msg.obj == null) {
			activity.showError(activity.getString(R.string.request_error));
			// 无数据时提示刷新
            activity.noneTipView.setVisibility(View.VISIBLE);
			return;
		}

		String result = (String) msg.obj;
		JSONObject jObject;
		try {
			jObject = new JSONObject(result);
			String status = jObject.getString("status");
			String message = jObject.getString("message");
			JSONArray data = jObject.getJSONArray("data");
			// data and cat must both be arrays even in a failed reply; otherwise the catch shows
			// the generic error.
			JSONArray cat = jObject.getJSONArray("cat");
			
			if (status.equals("ok")) {
				// 分类标题获取
				if (cat.length() > 0) {
					activity.navTitles = new String[cat.length()];
					for (int i = 0; i < cat.length(); ++i) {
						activity.navTitles[i] = (String) cat.get(i);
					}
				}
				
				// 迭代并添加至数组
				for (int i = 0; i < data.length(); ++i) {
					// Rows are only appended here, never cleared, so each reply adds to albumList.
					activity.albumList.add((JSONArray) data.opt(i));
				}
				activity.refreshItems();

				try {
					activity.noneTipView.setVisibility(View.GONE);
					
				} catch (Exception e) {					
				}
	        } else if (status.equals("fail")) {
				if (activity.items.size() == 0) {
	            	activity.noneTipView.setVisibility(View.VISIBLE);
	        	}
				// 后台返回错误
				if (!message.equals("")) {
					activity.showError(message);
				}
			} else {
				activity.showError(activity.getString(R.string.request_error));		
			}

		} catch (JSONException e) {
			e.printStackTrace();
			activity.showError(activity.getString(R.string.request_error));
		}
	}
}
