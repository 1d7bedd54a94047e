/*
 * Applies one page of the album or photo list reply to SpaceActivity. It first closes the loading
 * dialog and stops the refresh or load-more animation that refreshing selects, and cancels the
 * pending loadAlbumsRunnable. It then either merges the parsed rows into photos and advances page,
 * or shows an error. In the error case, an empty list also shows the none tip in place of the
 * footer.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 相册列表获取
class SpaceListHandler extends Handler {

	final SpaceActivity activity;
	
	SpaceListHandler(final SpaceActivity act) {
		super();
		activity = act;
	}
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

    	activity.loadingDialog.dismiss();
        if (activity.refreshing) {
        	activity.listView.stopRefresh();
        } else {
        	activity.listView.stopLoadMore();
        }
    	activity.handler.removeCallbacks(activity.loadAlbumsRunnable);
		if (msg.obj == null) {
			activity.showError(activity.getString(R.string.request_error));
			// 无数据时提示刷新
            if (activity.photos.size() == 0) {
            	activity.noneTipView.setVisibility(View.VISIBLE);
            	activity.listView.setFooterVisibility(View.GONE);
            }
			return;
		}

		String result = (String) msg.obj;
		JSONObject jObject;
		try {
			jObject = new JSONObject(result);
			String status = jObject.getString("status");
			String message = jObject.getString("message");
			// data is read before status is checked, so a reply without a data array lands in the
			// catch and shows the generic error rather than the server message.
			JSONArray data = jObject.getJSONArray("data");

			if (status.equals("ok")) {			
				// pageSize can only shrink here: with pageSize 20 and total 7 it becomes 7, while
				// a total of 30 leaves it at 20.
				if (jObject.has("total") && jObject.getInt("total") < activity.pageSize) {
					activity.pageSize = jObject.getInt("total");
		        }
				
	        	// Page 1 is a fresh load, so existing rows are dropped before the new ones are
	        	// appended.
	        	if (activity.page == 1) {
	        		activity.photos.clear();
	    	    }
	        	
				// 迭代选项
				for (int i = 0; i < data.length(); ++i) {
					JSONObject item = (JSONObject) data.opt(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					Iterator<?> iterator = item.keys();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						// getString stores every value as text, so numeric fields arrive in the
						// map as strings.
						String val = item.getString(key);
						map.put(key, val);
					}
					activity.photos.add(map);
				}
	
				// 列表适配
				activity.adapter.notifyDataSetChanged();

				try {
					++activity.page;
					activity.noneTipView.setVisibility(View.GONE);
		            activity.listView.setFooterVisibility(View.VISIBLE);
				} catch (Exception e) {					
				}
	        } else if (status.equals("fail")) {
	        	if (activity.photos.size() == 0) {
	            	activity.noneTipView.setVisibility(View.VISIBLE);
	            	activity.listView.setFooterVisibility(View.GONE);
	        	}
	        	// A failure after at least one page keeps the rows already shown but hides the
	        	// footer.
	        	if (activity.photos.size() > 0 && activity.page > 1) {
	            	activity.listView.setFooterVisibility(View.GONE);
	        	}
				//后台返回错误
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
