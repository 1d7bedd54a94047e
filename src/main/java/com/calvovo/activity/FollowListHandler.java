/*
 * Handler for a follow-list page reply. It ends any pull-down refresh or load-more, then appends
 * each JSON row to the activity's items as a map of strings. After that it refreshes the adapter,
 * sets whether more pages may load and advances the page counter. A null reply shows the request
 * error, and the empty tip appears only while the list has no items.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FollowListHandler extends Handler {
    final FollowActivity activity;

    FollowListHandler(FollowActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void handleMessage(Message msg) {
        // Drops any pending post of loadRunnable on this handler before the reply is processed.
        this.activity.loadHandler.removeCallbacks(this.activity.loadRunnable);
        super.handleMessage(msg);

        // An empty refreshMode skips both completion calls. "refresh" ends the pull-down, and any
        // other non-empty mode ends load-more.
        if (!this.activity.refreshMode.equals("")) {
            if (this.activity.refreshMode.equals("refresh")) {
                this.activity.pullDownList.onRefreshComplete();
            } else {
                this.activity.pullDownList.onLoadMoreComplete();
            }
        }

        if (msg.obj == null) {
            // The empty tip appears only when nothing has loaded yet. Rows from earlier pages stay
            // shown behind the error.
            if (this.activity.items.size() == 0)
                this.activity.noneTipLayout.setVisibility(View.VISIBLE);
            this.activity.showError(this.activity.getString(R.string.request_error));
        } else {
            try {
                JSONObject json = new JSONObject((String) msg.obj);
                String status = json.getString("status");
                // getJSONArray throws if data is missing or is not an array, even when status is
                // "fail". The JSONException branch then runs instead.
                JSONArray data = json.getJSONArray("data");

                if (status.equals("ok")) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = (JSONObject) data.opt(i);
                        Map<String, String> map = new HashMap<>();
                        Iterator<String> it = item.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            // Values are stored through getString, which turns non-string values
                            // into text. For example, {"uid":5} stores "5".
                            String value = item.getString(key);
                            map.put(key, value);
                        }
                        this.activity.items.add(map);
                    }

                    try {
                        // An exception from the adapter update or from setMore is swallowed, and
                        // page then stays unchanged.
                        this.activity.adapter.notifyDataSetChanged();
                        // setMore(true) only when this page brought rows; an empty page, or a
                        // fail reply past the last page, ends load-more.
                        if (data.length() > 0)
                            this.activity.pullDownList.setMore(true);
                        else
                            this.activity.pullDownList.setMore(false);

                        // page moves on only after a handled "ok" reply, so the next fetch
                        // requests the following page.
                        this.activity.page = this.activity.page + 1;
                    } catch (Exception e) {
                    }
                } else if (status.equals("fail")) {
                    // "fail" (past the last page) ends load-more and shows the empty tip only with
                    // no items; other statuses change nothing.
                    this.activity.pullDownList.setMore(false);
                    if (this.activity.items.size() == 0)
                        this.activity.noneTipLayout.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure, the empty tip shows and load-more stops only during a
                // refresh. During load-more the list is left as it is.
                if (this.activity.refreshMode.equals("refresh")) {
                    this.activity.noneTipLayout.setVisibility(View.VISIBLE);
                    this.activity.pullDownList.setMore(false);
                }
            }
        }
    }
}
