/*
 * Runnable that POSTs the user id and the stored account key to the my_info API. It delivers the
 * response body, or null on failure, to the fragment's handler as Message.obj. It blocks on
 * network I/O, so it needs a background thread.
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import com.calvovo.util.AppUtil;

class ProfileInfoRequestTask implements Runnable {
    final ProfileFragment fragment;

    ProfileInfoRequestTask(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        // 5000 ms connect and read timeouts bound how long a stalled server can hold this task.
        HttpConnectionParams.setSoTimeout(params, 5000);

        String url = AppUtil.buildApiUrl(fragment.activity, "my_info");
        HttpPost httpPost = new HttpPost(url);

        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        // Appending "" turns userId into its string form whatever its type.
        postData.add(new BasicNameValuePair("uid", fragment.userId + ""));
        // The key is read from preferences at request time, not taken from fragment state.
        postData.add(new BasicNameValuePair("account_key", AppUtil.getPreference(fragment.activity, "account_key")));

        String result = null;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));

            HttpResponse response = client.execute(httpPost);

            // Any status other than 200 leaves result null, the same value as after an exception.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = response.getEntity();
                result = EntityUtils.toString(httpEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent in both outcomes, so the handler can always dismiss the request dialog.
        Message msg = new Message();
        msg.obj = result;
        fragment.handler.sendMessage(msg);
    }
}
