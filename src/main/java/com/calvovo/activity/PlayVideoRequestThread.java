/*
 * Background thread that POSTs to the given URL and passes the response body to the activity's
 * handler as Message.obj. The handler gets null after any failure.
 */
package com.calvovo.activity;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class PlayVideoRequestThread extends Thread {
    private final String url;

    final PlayVideoActivity activity;

    PlayVideoRequestThread(PlayVideoActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // Connect and read timeouts are both 5000 ms, so a stalled server ends in null instead of
        // blocking the thread.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);

        HttpPost httpPost = new HttpPost(url);

        // No fields are added, so the POST sends an empty form body.
        List<NameValuePair> postData = new ArrayList<NameValuePair>();

        String result = null;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));

            HttpResponse response = client.execute(httpPost);

            // Any status other than 200 leaves result null, the same value sent after an
            // exception.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = response.getEntity();
                result = EntityUtils.toString(httpEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent whether or not the request succeeded, so the receiver can close its loading state
        // either way.
        Message msg = new Message();
        msg.obj = result;
        activity.handler.sendMessage(msg);
    }
}
