/*
 * Deletes the selected album item on the server from a background thread. It posts uid and
 * account_key from preferences, plus the item_id and album_id of the entry at the activity's
 * selectedPosition, to delete_album. It then hands the body, or null on any failure, to the
 * activity's uiHandler, which handles it on its own looper thread.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class AlbumDeleteThread extends Thread {
    final MyAlbumActivity activity;

    AlbumDeleteThread(MyAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        // Five-second limits for connecting and for socket reads, so an unresponsive server
        // throws, is caught below and ends as a null result instead of blocking the thread.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        String url = AppUtil.buildApiUrl(this.activity.activity, "delete_album");
        HttpPost post = new HttpPost(url);
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("uid", AppUtil.getPreference(this.activity.activity, "uid")));
        params.add(new BasicNameValuePair("account_key", AppUtil.getPreference(this.activity.activity, "account_key")));
        // selectedPosition must point at the row to delete before this thread starts; both ids are
        // read from that same map.
        params.add(new BasicNameValuePair("item_id", (String)((Map)this.activity.items.get(this.activity.selectedPosition)).get("item_id")));
        params.add(new BasicNameValuePair("album_id", (String)((Map)this.activity.items.get(this.activity.selectedPosition)).get("album_id")));
        String result = null;

        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(post);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Message message = new Message();
        message.obj = result;
        this.activity.uiHandler.sendMessage(message);
    }
}
