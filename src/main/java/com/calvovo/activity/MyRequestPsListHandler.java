/*
 * Merges one page of the user's request list into activity.requests on the handler's thread. It
 * first stops whichever list gesture started the load and drops the queued loadRunnable, then
 * reads msg.obj. A null obj is a failed call. Status ok appends the rows in data and advances
 * pageIndex. Status fail shows the empty tip or hides the footer. On page 1 the old rows are
 * cleared before the new ones are added, so a refresh replaces the list and later pages append to
 * it.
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

class MyRequestPsListHandler extends Handler {
    final MyRequestPsActivity activity;

    MyRequestPsListHandler(MyRequestPsActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint({"SimpleDateFormat"})
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // refreshing tells whether the pull-down refresh or the load-more footer started this
        // load, so the matching spinner is stopped.
        if (activity.refreshing) {
            activity.listView.stopRefresh();
        } else {
            activity.listView.stopLoadMore();
        }
        // Removes any loadRunnable still queued on listHandler.
        activity.listHandler.removeCallbacks(activity.loadRunnable);
        int i;
        if (msg.obj == null) {
            activity.showError(activity.getString(R.string.request_error));
            // The empty tip replaces the list only when nothing has been loaded yet. Rows from
            // earlier pages stay visible after an error.
            if (activity.requests.size() == 0) {
                activity.emptyTipLayout.setVisibility(View.VISIBLE);
                activity.listView.setFooterVisibility(View.GONE);
            }
        } else {
            try {
                JSONObject jsonObj = new JSONObject((String) msg.obj);
                String status = jsonObj.getString("status");
                String message = jsonObj.getString("message");
                if (status.equals("ok")) {
                    JSONArray items = jsonObj.getJSONArray("data");
                    // pageSize can only shrink here: with pageSize 20 and total 7 it becomes 7,
                    // while a total of 30 leaves it at 20.
                    if (jsonObj.has("total") && jsonObj.getInt("total") < activity.pageSize) {
                        activity.pageSize = jsonObj.getInt("total");
                    }
                    if (activity.pageIndex == 1) {
                        activity.requests.clear();
                    }
                    for (i = 0; i < items.length(); i++) {
                        JSONObject imageObj = (JSONObject) items.opt(i);
                        // Every field of a row is copied as a string into a new map, so code
                        // reading requests looks values up by key without JSON types.
                        Map<String, String> image = new HashMap<String, String>();
                        Iterator<?> keys = imageObj.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            String value = imageObj.getString(key);
                            image.put(key, value);
                        }
                        activity.requests.add(image);
                    }
                    activity.photoAdapter.notifyDataSetChanged();
                    try {
                        activity.pageIndex++;
                        activity.emptyTipLayout.setVisibility(View.GONE);
                        activity.listView.setFooterVisibility(View.VISIBLE);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                } else if (status.equals("fail")) {
                    if (activity.requests.size() == 0) {
                        activity.emptyTipLayout.setVisibility(View.VISIBLE);
                        activity.listView.setFooterVisibility(View.GONE);
                    }
                    // When rows are already shown and page 1 has passed, a fail reply hides the
                    // footer but keeps the loaded rows.
                    if (activity.requests.size() > 0 && activity.pageIndex > 1) {
                        activity.listView.setFooterVisibility(View.GONE);
                    }
                    if (!message.equals("")) {
                        activity.showError(message);
                        return;
                    }
                    return;
                } else {
                    // Any status other than ok or fail is reported as a general request error.
                    activity.showError(activity.getString(R.string.request_error));
                    return;
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
                activity.showError(activity.getString(R.string.request_error));
            }
        }
    }
}
