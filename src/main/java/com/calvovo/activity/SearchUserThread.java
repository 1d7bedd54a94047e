/*
 * Posts keyword, page and uid to search_user with 5000 ms connect and read timeouts. It sends
 * loadHandler a Message whose obj is the body text, or null when the status isn't 200 or the call
 * throws.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class SearchUserThread implements Runnable {
    final SearchUserActivity activity;

    SearchUserThread(final SearchUserActivity searchUserActivity) {
        super();
        this.activity = searchUserActivity;
    }

    @Override
    public void run() {
        String s = null;
        // A new client is built on each run, so nothing carries over between searches.
        final DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        final HttpParams params = defaultHttpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        final String buildApiUrl = AppUtil.buildApiUrl(this.activity.activity, "search_user");
        final HttpPost httpPost = new HttpPost(buildApiUrl);
        final List<NameValuePair> list = new ArrayList<NameValuePair>();
        // keyword is read when the run starts; a submit after that affects only the next request.
        list.add(new BasicNameValuePair("keyword", this.activity.keyword));
        // SearchUserHandler advances page only after an ok reply, so after a failure the same
        // number is sent again.
        list.add(new BasicNameValuePair("page", new StringBuilder().append(this.activity.page).toString()));
        list.add(new BasicNameValuePair("uid", AppUtil.getPreference(this.activity.activity, "uid")));
        try {
            // UTF-8 form encoding keeps non-ASCII keywords intact.
            httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            final HttpResponse execute = defaultHttpClient.execute(httpPost);
            if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                s = EntityUtils.toString(execute.getEntity());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final Message message = new Message();
        message.obj = s;
        // A null obj is the case handled as a request error in SearchUserHandler.
        this.activity.loadHandler.sendMessage(message);
    }
}
