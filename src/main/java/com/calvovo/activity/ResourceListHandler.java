/*
 * Applies one page of the resource list reply to the fragment. It stops the refresh or load-more
 * state and cancels loadRunnable. Then it reports a null reply, appends items for ok, or sets the
 * empty tip and footer for fail. page only advances after ok, and ResourceListThread sends it with
 * the next request.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResourceListHandler extends Handler {
	final ResourceFragment fragment;

	ResourceListHandler(final ResourceFragment resourceFragment) {
		super();
		this.fragment = resourceFragment;
	}

	@Override
	@SuppressLint({ "SimpleDateFormat" })
	public void handleMessage(final Message message) {
		super.handleMessage(message);
		if (this.fragment.loadingDialog != null) {
			this.fragment.loadingDialog.dismiss();
		}
		if (this.fragment.isRefreshing) {
			this.fragment.mListView.stopRefresh();
		} else {
			this.fragment.mListView.stopLoadMore();
		}
		this.fragment.loadHandler.removeCallbacks(this.fragment.loadRunnable);
		if (message.obj == null) {
			// A failed refresh shows the empty tip and hides the footer; a failed load-more keeps
			// what is listed.
			if (this.fragment.isRefreshing) {
				this.fragment.noneTip.setVisibility(View.VISIBLE);
				this.fragment.mListView.setFooterVisibility(View.GONE);
			}
			this.fragment.showError(this.fragment.getString(R.string.request_error));
		} else {
			try {
				final JSONObject jsonObject = new JSONObject((String) message.obj);
				final String string = jsonObject.getString("status");
				// message is required even for ok replies; without it the catch branch runs.
				final String string2 = jsonObject.getString("message");
				// data is read only for an ok status. An ok reply without data goes to the
				// JSONException branch.
				if (string.equals("ok")) {
					final JSONArray jsonArray = jsonObject.getJSONArray("data");
					// pageSize only shrinks: with pageSize 20, a total of 7 sets it to 7, while a
					// total of 30 leaves 20.
					if (jsonObject.has("total") && jsonObject.getInt("total") < this.fragment.pageSize) {
						this.fragment.pageSize = jsonObject.getInt("total");
					}
					// The first page replaces the list; later pages append to it.
					if (this.fragment.page == 1) {
						this.fragment.resourceItems.clear();
					}
					for (int i = 0; i < jsonArray.length(); ++i) {
						final JSONObject opt = (JSONObject) jsonArray.opt(i);
						final HashMap<String, String> hashMap = new HashMap<String, String>();
						final Iterator<String> keys = opt.keys();
						while (keys.hasNext()) {
							final String next = keys.next();
							hashMap.put(next, opt.getString(next));
						}
						this.fragment.resourceItems.add(hashMap);
					}
					this.fragment.resourceAdapter.notifyDataSetChanged();
					try {
						final ResourceFragment resourceFragment = this.fragment;
						// page advances even when data is empty, so the next request asks for the
						// following page.
						++resourceFragment.page;
						this.fragment.noneTip.setVisibility(View.GONE);
						this.fragment.mListView.setFooterVisibility(View.VISIBLE);
						final long currentTimeMillis = System.currentTimeMillis();
						// The refresh time is saved and shown as month-day and time of day,
						// without a year.
						final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
						final Date date = new Date(currentTimeMillis);
						AppUtil.putPreference(this.fragment.activity, "resource_last_update", simpleDateFormat.format(date));
						this.fragment.mListView.setRefreshTime(simpleDateFormat.format(date));
					} catch (Exception ex) {
					}
				} else if (string.equals("fail")) {
					if (this.fragment.resourceItems.size() == 0) {
						this.fragment.noneTip.setVisibility(View.VISIBLE);
						this.fragment.mListView.setFooterVisibility(View.GONE);
					}
					// When items exist past the first page, a fail reply hides the footer.
					if (this.fragment.resourceItems.size() > 0 && this.fragment.page > 1) {
						this.fragment.mListView.setFooterVisibility(View.GONE);
					}
					if (!string2.equals("")) {
						this.fragment.showError(string2);
					}
				}
			} catch (JSONException ex2) {
				ex2.printStackTrace();
				// Only a refresh that hits malformed JSON shows the empty tip.
				if (this.fragment.isRefreshing) {
					this.fragment.noneTip.setVisibility(View.VISIBLE);
					this.fragment.mListView.setFooterVisibility(View.GONE);
				}
			}
		}
	}
}
