/*
 * Applies one page of the user search reply to the activity. It cancels loadRunnable and ends the
 * refresh or load-more state chosen by loadMode. For an ok status it appends items and updates
 * setMore, and for fail it stops load-more. page advances only after ok, and SearchUserThread
 * sends it with the next request.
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

class SearchUserHandler extends Handler {
    final SearchUserActivity activity;

    SearchUserHandler(final SearchUserActivity searchUserActivity) {
        super();
        this.activity = searchUserActivity;
    }

    @Override
    @SuppressLint({"SimpleDateFormat"})
    public void handleMessage(final Message message) {
        // Pending loadRunnable is removed before anything else, even for a failed reply.
        this.activity.loadHandler.removeCallbacks(this.activity.loadRunnable);
        super.handleMessage(message);
        // An empty loadMode ends neither state; refresh calls onRefreshComplete, and any other
        // value calls onLoadMoreComplete.
        if (!this.activity.loadMode.equals("")) {
            if (this.activity.loadMode.equals("refresh")) {
                this.activity.pullDownList.onRefreshComplete();
            } else {
                this.activity.pullDownList.onLoadMoreComplete();
            }
        }
        if (message.obj == null) {
            // With nothing listed the empty tip shows; existing items stay visible.
            if (this.activity.userItems.size() == 0) {
                this.activity.noneTip.setVisibility(View.VISIBLE);
            }
            this.activity.showError(this.activity.getString(R.string.request_error));
        } else {
            try {
                final JSONObject jsonObject = new JSONObject((String) message.obj);
                final String string = jsonObject.getString("status");
                // data is required before status is checked, so a fail reply without data ends in
                // the catch branch, not the fail branch.
                final JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (string.equals("ok")) {
                    // Items are only appended here; userItems is never cleared in this handler.
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        final JSONObject opt = (JSONObject) jsonArray.opt(i);
                        final HashMap<String, String> hashMap = new HashMap<String, String>();
                        final Iterator<String> keys = opt.keys();
                        while (keys.hasNext()) {
                            final String next = keys.next();
                            hashMap.put(next, opt.getString(next));
                        }
                        this.activity.userItems.add(hashMap);
                    }
                    try {
                        this.activity.userAdapter.notifyDataSetChanged();
                        // Counts this page only: a page with results allows more, an empty one
                        // turns it off (a fail reply past the last page ends it too).
                        if (jsonArray.length() <= 0) {
                            this.activity.pullDownList.setMore(false);
                        } else {
                            this.activity.pullDownList.setMore(true);
                        }
                        final SearchUserActivity searchUserActivity = this.activity;
                        // Example: page 1 with 10 items sets more and makes page 2; an empty page
                        // 2 turns more off and still makes page 3.
                        ++searchUserActivity.page;
                    } catch (Exception ex) {
                    }
                } else if (string.equals("fail")) {
                    // A fail reply (past the last page) ends load-more; the empty tip shows only
                    // while nothing is listed.
                    this.activity.pullDownList.setMore(false);
                    if (this.activity.userItems.size() == 0) this.activity.noneTip.setVisibility(View.VISIBLE);
                }
            } catch (JSONException ex2) {
                ex2.printStackTrace();
                // Malformed JSON shows the empty tip and ends load-more only in refresh mode.
                if (this.activity.loadMode.equals("refresh")) {
                    this.activity.noneTip.setVisibility(View.VISIBLE);
                    this.activity.pullDownList.setMore(false);
                }
            }
        }
    }
}
