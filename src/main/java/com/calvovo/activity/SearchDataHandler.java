/*
 * Updates the list state it shares with SearchResourceActivity: items, navItems, page, the footer
 * and the empty tip. It first ends whichever list gesture is running, cancels any queued loadTask
 * and dismisses the loading dialog, then parses. page only counts up after an ok reply, so a
 * failed page keeps its number.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Shows a page of search results: page 1 replaces the rows and brings the category icons.
class SearchDataHandler extends Handler {
	final SearchResourceActivity activity;

	SearchDataHandler(SearchResourceActivity activity) {
		this.activity = activity;
	}

	/**
	 * Turns each object of a JSON array into a map from its keys to string values; a null array
	 * gives an empty list.
	 */
	static List<Map<String, String>> rows(JSONArray array) throws JSONException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Map<String, String> row = new HashMap<String, String>();
			for (Iterator<?> it = obj.keys(); it.hasNext(); ) {
				String key = (String) it.next();
				row.put(key, obj.getString(key));
			}
			rows.add(row);
		}
		return rows;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.refreshing) {
			activity.listView.stopRefresh();
		} else {
			activity.listView.stopLoadMore();
		}
		// Drops any loadTask still queued on this handler, so it cannot fire after this reply.
		activity.dataHandler.removeCallbacks(activity.loadTask);
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		try {
			// A null body is parsed as an empty string, which throws and so ends in the
			// request_error path.
			JSONObject json = new JSONObject(msg.obj == null ? "" : (String) msg.obj);
			String message = json.optString("message");
			if (activity.page == 1) {
				activity.items.clear();
				List<Map<String, String>> nav = rows(json.optJSONArray("nav"));
				// An empty or missing nav array keeps the old nav bar.
				if (nav.size() > 0) {
					activity.navItems.clear();
					activity.navItems.addAll(nav);
					activity.buildNavBar();
				}
			}
			if ("ok".equals(json.optString("status"))) {
				activity.items.addAll(rows(json.optJSONArray("data")));
				activity.page++;
				activity.listView.setFooterVisibility(View.VISIBLE);
			} else {
				activity.listView.setFooterVisibility(View.GONE);
				if (!message.equals("")) {
					SearchResourceActivity.callShowError(activity, message);
				}
			}
			activity.noneTipLayout.setVisibility(activity.items.size() == 0 ? View.VISIBLE : View.GONE);
			activity.adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			SearchResourceActivity.callShowError(activity, activity.getString(R.string.request_error));
		}
	}
}
