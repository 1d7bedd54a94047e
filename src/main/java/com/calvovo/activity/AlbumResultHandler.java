/*
 * Handles the result of an album list request on the UI thread. It first closes the progress
 * dialog, ends the list's refresh or load-more state and drops the queued loadRunnable, then reads
 * msg.obj as a JSON string, where null means the request failed. On status ok, each row of data is
 * copied into album.items as a string map, with page 1 clearing the list first, and page advances.
 * On fail, or when the JSON cannot be parsed, the footer and recommendation view are hidden as the
 * case requires.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AlbumResultHandler extends Handler {
	final AlbumActivity album;

	AlbumResultHandler(AlbumActivity album) {
		this.album = album;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// 关闭加载框
		if (album.progressDialog != null) {
			album.progressDialog.dismiss();
		}
		// The loading flag picks which gesture to end: true ends pull-to-refresh, false ends
		// load-more.
		if (album.loading) {
			album.listView.stopRefresh();
		} else {
			album.listView.stopLoadMore();
		}
		album.loadHandler.removeCallbacks(album.loadRunnable);
		
		// 根据返回结果加载数据
		if (msg.obj == null) {
			if (album.loading)
				album.listView.setFooterVisibility(View.GONE);
			album.showError(album.getString(R.string.request_error));
		} else {
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				// A missing status, message or data key throws JSONException, so even a fail reply
				// without data ends in the catch below.
				String status = json.getString("status");
				String message = json.getString("message");
				JSONArray jsonArr = json.getJSONArray("data");
				if (status.equals("ok")) {
					int totalRecords = 0;
					if (json.has("total")) {
						totalRecords = json.getInt("total");
						// pageSize only shrinks to the total: with total 7 and pageSize 20 it
						// becomes 7, and a total of 30 leaves 20 alone.
						if (totalRecords < album.pageSize) {
							album.pageSize = totalRecords;
						}
					}
					if (album.page == 1) {
						album.items.clear();
						album.adapter.notifyDataSetChanged();
					}

					if (jsonArr.length() > 0) {
						Map<String, String> item;
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject obj = (JSONObject) jsonArr.opt(i);
							item = new HashMap<String, String>();

							// Every value is read with getString, so numbers and booleans are
							// stored in their string form.
							Iterator it = obj.keys();
							while (it.hasNext()) {
								String key = (String) it.next();
								item.put(key, obj.getString(key));
							}
							album.items.add(item);
						}

						album.adapter.notifyDataSetChanged();

						// page advances only when at least one row arrived, and any error while
						// saving the time is swallowed after the items are already shown.
						try {
							album.page++;
							album.listView.setFooterVisibility(View.VISIBLE);
							long timestamp = System.currentTimeMillis();
							// The pattern has month, day and time but no year, and the same text
							// is stored under album_last_update and shown as the refresh time.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"MM-dd HH:mm:ss");
							Date date = new Date(timestamp);
							AppUtil
									.setPreference(album.activity,
											"album_last_update", sdf
													.format(date));
							album.listView.setRefreshTime(sdf.format(date));
						} catch (Exception e) {

						}
					} else {
						// An ok reply with an empty array leaves items and page unchanged.
						album.recommendView.setVisibility(View.GONE);
					}
				} else if (status.equals("fail")) {
					album.recommendView.setVisibility(View.GONE);

					// The footer is hidden when the list is empty, or when it has items past the
					// first page.
					if (album.items.size() == 0)
						album.listView.setFooterVisibility(View.GONE);
					if (album.items.size() > 0 && album.page > 1)
						album.listView.setFooterVisibility(View.GONE);

					// An empty message shows no error.
					if (!message.equals(""))
						album.showError(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				album.recommendView.setVisibility(View.GONE);
				if (album.loading)
					album.listView.setFooterVisibility(View.GONE);
			}
		}
	}
}
