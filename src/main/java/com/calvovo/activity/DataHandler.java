/*
 * Main-thread handler for a page of MyFavActivity's favourites: it ends the list's refresh or
 * load-more state, appends rows on success, and updates footer, empty tip and adapter.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.R;

import org.json.JSONException;
import org.json.JSONObject;

// Shows a page of favourites; refresh has already emptied the list.
class DataHandler extends Handler {
	final MyFavActivity activity;

	DataHandler(MyFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// refreshing picks which XListView state to end.
		if (activity.refreshing) {
			activity.listView.stopRefresh();
		} else {
			activity.listView.stopLoadMore();
		}
		// Drops a loadTask still queued on dataHandler, so it does not run after this reply.
		activity.dataHandler.removeCallbacks(activity.loadTask);
		try {
			// A null reply becomes "", which JSONObject rejects, so it lands in the request-error
			// toast.
			JSONObject json = new JSONObject(msg.obj == null ? "" : (String) msg.obj);
			String message = json.optString("message");
			if ("ok".equals(json.optString("status"))) {
				activity.items.addAll(SearchDataHandler.rows(json.optJSONArray("data")));
				// page advances only after a successful page, so a failed page is asked for again.
				activity.page++;
				activity.listView.setFooterVisibility(View.VISIBLE);
			} else {
				activity.listView.setFooterVisibility(View.GONE);
				if (!message.equals("")) {
					MyFavActivity.callShowError(activity, message);
				}
			}
			// The empty tip depends on the whole list, not only on this page.
			activity.emptyTipLayout.setVisibility(activity.items.size() == 0 ? View.VISIBLE : View.GONE);
			activity.adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			MyFavActivity.callShowError(activity, activity.getString(R.string.request_error));
		}
	}
}
