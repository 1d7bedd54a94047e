/*
 * Applies an album_list reply to the paged list of MyAlbumActivity. It first stops whichever list
 * indicator is running and cancels any queued loadRunnable, then reports a failed request or
 * parses the JSON. A successful page replaces the items when page is 1 and appends to them
 * otherwise, refreshes the adapter and advances page. A fail status or any other status only
 * adjusts the empty tip, the footer and the error shown.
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

class AlbumListHandler extends Handler {
    final MyAlbumActivity activity;

    AlbumListHandler(MyAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint({"SimpleDateFormat"})
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // isRefreshing tells a pull-to-refresh apart from a load-more, so only the indicator that
        // was started is stopped.
        if(this.activity.isRefreshing) {
            this.activity.listView.stopRefresh();
        } else {
            this.activity.listView.stopLoadMore();
        }

        this.activity.messageHandler.removeCallbacks(this.activity.loadRunnable);
        if(message.obj == null) {
            this.activity.showError(this.activity.getString(R.string.request_error));
            if(this.activity.items.size() == 0) {
                this.activity.noneTip.setVisibility(View.VISIBLE);
                this.activity.listView.setFooterVisibility(View.GONE);
            }
        } else {
            try {
                JSONObject json = new JSONObject((String)message.obj);
                String status = json.getString("status");
                String text = json.getString("message");
                // data is read as an array before status is checked, so a reply without one goes
                // to the catch and shows request_error.
                JSONArray data = json.getJSONArray("data");
                if(status.equals("ok")) {
                    // Shrinks pageSize to the reported total when that is smaller; with pageSize
                    // 20 and total 7, pageSize becomes 7.
                    if(json.has("total") && json.getInt("total") < this.activity.pageSize) {
                        this.activity.pageSize = json.getInt("total");
                    }

                    // Page 1 is a fresh load, so old rows are cleared before the new ones are
                    // added.
                    if(this.activity.page == 1) {
                        this.activity.items.clear();
                    }

                    for(int i = 0; i < data.length(); ++i) {
                        JSONObject itemJson = (JSONObject)data.opt(i);
                        HashMap item = new HashMap();
                        Iterator keys = itemJson.keys();

                        while(keys.hasNext()) {
                            String key = (String)keys.next();
                            String value = itemJson.getString(key);
                            item.put(key, value);
                        }

                        this.activity.items.add(item);
                    }

                    this.activity.adapter.notifyDataSetChanged();

                    try {
                        MyAlbumActivity owner = this.activity;
                        // page advances only after a successful reply; once page 1 loads, the next
                        // fetch asks for page 2.
                        owner.page += 1;
                        this.activity.noneTip.setVisibility(View.GONE);
                        this.activity.listView.setFooterVisibility(View.VISIBLE);
                        return;
                    } catch (Exception e) {
                        ;
                    }
                } else if(status.equals("fail")) {
                    if(this.activity.items.size() == 0) {
                        this.activity.noneTip.setVisibility(View.VISIBLE);
                        this.activity.listView.setFooterVisibility(View.GONE);
                    }

                    // A fail past the first page, with rows already shown, hides the footer and
                    // leaves the loaded rows in place.
                    if(this.activity.items.size() > 0 && this.activity.page > 1) {
                        this.activity.listView.setFooterVisibility(View.GONE);
                    }

                    if(!text.equals("")) {
                        this.activity.showError(text);
                    }
                } else {
                    this.activity.showError(this.activity.getString(R.string.request_error));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.activity.showError(this.activity.getString(R.string.request_error));
            }
        }
    }
}
