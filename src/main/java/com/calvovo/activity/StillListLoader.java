package com.calvovo.activity;

import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a page of stills on its thread, then on the main thread puts the rows into items
 * (page 1 replaces them) and sends activity.handler the message that shows them.
 */
class StillListLoader implements Runnable {
    final StillActivity activity;

    StillListLoader(StillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        HttpPost httpPost = new HttpPost(AppUtil.buildApiUrl(activity.activity, "still_list"));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", String.valueOf(activity.page)));
        params.add(new BasicNameValuePair("pageSize", String.valueOf(activity.pageSize)));
        String content = null;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                content = EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String result = content;
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                apply(result);
                activity.handler.sendEmptyMessage(0);
            }
        });
    }

    private void apply(String result) {
        try {
            JSONObject json = new JSONObject(result == null ? "" : result);
            String message = json.optString("message");
            JSONArray data = json.optJSONArray("data");
            if ("ok".equals(json.optString("status")) && data != null) {
                if (activity.page == 1) {
                    activity.items.clear();
                }
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    Map<String, String> row = new HashMap<String, String>();
                    for (Iterator<?> it = obj.keys(); it.hasNext(); ) {
                        String key = (String) it.next();
                        row.put(key, obj.getString(key));
                    }
                    activity.items.add(row);
                }
                activity.page++;
                activity.listView.setFooterVisibility(View.VISIBLE);
            } else {
                // past the last page, or nothing at all
                activity.listView.setFooterVisibility(View.GONE);
                if (!message.equals("")) {
                    ToastUtil.showToast(activity.activity, message, "error");
                }
            }
        } catch (JSONException e) {
            ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
        }
    }
}
