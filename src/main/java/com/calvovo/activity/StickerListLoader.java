/*
 * run reads category, page and pageSize, fetches the reply, and then posts the parsing through
 * activity.handler, so items, categories and listView change on that handler's thread. apply moves
 * page forward only after a good reply, so the next run asks for the following page.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;
import com.calvovo.view.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a page of stickers on its thread, then on the main thread puts the rows into items
 * (page 1 replaces them) and the category names into categories, and sends activity.handler the
 * message that shows them.
 */
class StickerListLoader implements Runnable {
    final StickerActivity activity;

    StickerListLoader(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cat", activity.category);
        params.put("page", String.valueOf(activity.page));
        params.put("pageSize", String.valueOf(activity.pageSize));
        // The reply is held in a final local so that the posted Runnable can read it.
        final String result = HttpUploader.upload(null, AppUtil.buildApiUrl(activity.activity, "sticker_list"), params);
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                apply(result);
                // Sent after apply, and sent on failure too, so the handler always redraws from
                // the updated lists.
                activity.handler.sendEmptyMessage(0);
            }
        });
    }

    private void apply(String result) {
        try {
            // A null reply becomes empty text, which JSONObject rejects, so it ends in the catch
            // with request_error.
            JSONObject json = new JSONObject(result == null ? "" : result);
            String message = json.optString("message");
            JSONArray data = json.optJSONArray("data");
            // A missing data array counts as a failure even when status is ok.
            if ("ok".equals(json.optString("status")) && data != null) {
                // Only page 1 clears the list. For page 3, the new rows go after those of pages 1
                // and 2.
                if (activity.page == 1) {
                    activity.items.clear();
                }
                activity.items.addAll(SearchDataHandler.rows(data));
                JSONArray cat = json.optJSONArray("cat");
                // An empty or missing cat keeps the old categories, so later pages need not send
                // them again.
                if (cat != null && cat.length() > 0) {
                    activity.categories.clear();
                    for (int i = 0; i < cat.length(); i++) {
                        activity.categories.add(cat.getString(i));
                    }
                }
                // page grows only here, for example from 2 to 3. A failed call therefore asks for
                // the same page next time.
                activity.page++;
                activity.listView.setFooterVisibility(View.VISIBLE);
            } else {
                // past the last page, or nothing at all
                activity.listView.setFooterVisibility(View.GONE);
                // An empty message shows no toast, so a plain end of the list stays silent.
                if (!message.equals("")) {
                    ToastUtil.showToast(activity.activity, message, "error");
                }
            }
        } catch (JSONException e) {
            ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
        }
    }
}
