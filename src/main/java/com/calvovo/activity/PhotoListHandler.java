/*
 * Merges a photo_list reply into the photo list of MyPhotoActivity. It stops the refresh or
 * load-more indicator, then shows request_error on a null or unparsable reply. On ok it appends or
 * replaces photos; on fail it adjusts the empty tip and the footer. photos, pageIndex and pageSize
 * are shared with the activity, and PhotoListFetcher reads pageIndex for its next request.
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

class PhotoListHandler extends Handler {
    final MyPhotoActivity activity;

    PhotoListHandler(MyPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint({"SimpleDateFormat"})
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // refreshing selects which of the two list indicators this reply ends.
        if(this.activity.refreshing) {
            this.activity.listView.stopRefresh();
        } else {
            this.activity.listView.stopLoadMore();
        }

        // Drops any loadRunnable still queued on listHandler, so a pending load does not start
        // after this reply has been handled.
        this.activity.listHandler.removeCallbacks(this.activity.loadRunnable);
        // A failed request keeps existing rows; the empty tip appears only when nothing has been
        // loaded yet.
        if(message.obj == null) {
            this.activity.showError(this.activity.getString(R.string.request_error));
            if(this.activity.photos.size() == 0) {
                this.activity.emptyTipLayout.setVisibility(View.VISIBLE);
                this.activity.listView.setFooterVisibility(View.GONE);
            }
        } else {
            try {
                JSONObject json = new JSONObject((String)message.obj);
                String status = json.getString("status");
                String text = json.getString("message");
                JSONArray data = json.getJSONArray("data");
                if(status.equals("ok")) {
                    // pageSize drops to the server's total when that is smaller, for example from
                    // 20 to 5 when total is 5, and never grows here.
                    if(json.has("total") && json.getInt("total") < this.activity.pageSize) {
                        this.activity.pageSize = json.getInt("total");
                    }

                    // pageIndex 1 is a refresh, so the old photos are cleared and replaced; later
                    // pages are appended.
                    if(this.activity.pageIndex == 1) {
                        this.activity.photos.clear();
                    }

                    for(int i = 0; i < data.length(); ++i) {
                        JSONObject photoJson = (JSONObject)data.opt(i);
                        HashMap photo = new HashMap();
                        Iterator keys = photoJson.keys();

                        // Each photo becomes a map that holds every JSON key with its string
                        // value.
                        while(keys.hasNext()) {
                            String key = (String)keys.next();
                            String value = photoJson.getString(key);
                            photo.put(key, value);
                        }

                        this.activity.photos.add(photo);
                    }

                    this.activity.photoAdapter.notifyDataSetChanged();

                    try {
                        MyPhotoActivity owner = this.activity;
                        // pageIndex advances only after a successful page, so a failed load
                        // retries the same page next time.
                        owner.pageIndex += 1;
                        this.activity.emptyTipLayout.setVisibility(View.GONE);
                        this.activity.listView.setFooterVisibility(View.VISIBLE);
                        return;
                    } catch (Exception e) {
                        ;
                    }
                } else if(status.equals("fail")) {
                    if(this.activity.photos.size() == 0) {
                        this.activity.emptyTipLayout.setVisibility(View.VISIBLE);
                        this.activity.listView.setFooterVisibility(View.GONE);
                    }

                    // A fail past page 1, with photos already shown, hides the footer while
                    // keeping the rows.
                    if(this.activity.photos.size() > 0 && this.activity.pageIndex > 1) {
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
