/*
 * Background loader for the paged photo list of MyPhotoActivity. It reads pageIndex and userId at
 * the moment it runs and adds account_key from preferences. It leaves pageIndex untouched:
 * PhotoListHandler advances it after a successful page, so each run asks for the page after the
 * last one that loaded. When a reply arrives, the handler also cancels any loadRunnable still
 * queued.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Posts one photo_list page request and always sends exactly one message to listHandler, holding
 * the body or null.
 */
class PhotoListFetcher implements Runnable {
    final MyPhotoActivity activity;

    PhotoListFetcher(MyPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        // Both the connect and the read limits are 5000 ms, so a silent server becomes a caught
        // exception and a null body.
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        String url = AppUtil.buildApiUrl(this.activity.activity, "photo_list");
        HttpPost post = new HttpPost(url);
        ArrayList params = new ArrayList();
        // The page number is sent as decimal text; with pageIndex 3 the form carries page=3.
        params.add(new BasicNameValuePair("page", (new StringBuilder(String.valueOf(this.activity.pageIndex))).toString()));
        params.add(new BasicNameValuePair("uid", (new StringBuilder(String.valueOf(this.activity.userId))).toString()));
        params.add(new BasicNameValuePair("account_key", AppUtil.getPreference(this.activity.activity, "account_key")));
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
        this.activity.listHandler.sendMessage(message);
    }
}
