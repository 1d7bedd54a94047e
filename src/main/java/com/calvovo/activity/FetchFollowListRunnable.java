/*
 * Background fetch of one page of a user's follow list. It sends uid, tag and page as a UTF-8 form
 * POST to the follow_list API and hands the raw reply text to loadHandler. The body is passed on
 * only for HTTP 200. Any other status or any exception sends a message whose obj is null.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class FetchFollowListRunnable implements Runnable {
    final FollowActivity activity;

    FetchFollowListRunnable(FollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParama = client.getParams();
        // Five-second limits apply to connecting and to waiting for data. A timeout throws, is
        // caught below and leaves result null.
        HttpConnectionParams.setConnectionTimeout(httpParama, 5000);
        HttpConnectionParams.setSoTimeout(httpParama, 5000);
        String requestUrl = AppUtil.buildApiUrl(this.activity.activity, "follow_list");
        HttpPost post = new HttpPost(requestUrl);
        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("uid", this.activity.ownerUid));
        // listTag and page are turned into strings by concatenation. page is read when the task
        // runs, so after FollowListHandler increments it for a good page, the next run asks for
        // the following page.
        data.add(new BasicNameValuePair("tag", this.activity.listTag + ""));
        data.add(new BasicNameValuePair("page", this.activity.page + ""));

        String result = null;
        try {
            post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                result = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection manager is shut down in finally, so it is released after success, a
            // non-200 status or an exception.
            client.getConnectionManager().shutdown();
        }

        // The message is sent in every case, so the handler always gets a reply, even when obj is
        // null.
        Message msg = new Message();
        msg.obj = result;
        this.activity.loadHandler.sendMessage(msg);
    }
}
