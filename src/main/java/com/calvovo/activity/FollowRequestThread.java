/*
 * Background request that changes the follow state for the row the user selected. It posts the
 * stored uid and account_key, that row's uid as fid, and pendingAction as totag to the follow API.
 * It then sends the raw reply text, or null, to refreshHandler. selectedPosition and pendingAction
 * are read on this thread, so they must be set before the thread starts.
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

class FollowRequestThread extends Thread {
    final FollowActivity activity;

    FollowRequestThread(FollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParama = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParama, 5000);
        // The same five-second connect and read limits apply. A timeout is caught below and leaves
        // result null.
        HttpConnectionParams.setSoTimeout(httpParama, 5000);
        String requestUrl = AppUtil.buildApiUrl(this.activity.activity, "follow");
        HttpPost post = new HttpPost(requestUrl);
        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("uid", AppUtil.getPreference(this.activity.activity, "uid")));
        // fid comes from the row at selectedPosition. If items no longer holds that index, get
        // throws outside the try and no message is sent.
        data.add(new BasicNameValuePair("fid", this.activity.items.get(this.activity.selectedPosition).get("uid")));
        data.add(new BasicNameValuePair("account_key", AppUtil.getPreference(this.activity.activity, "account_key")));
        // pendingAction is sent as its string form.
        data.add(new BasicNameValuePair("totag", this.activity.pendingAction + ""));
        String result = null;
        try {
            post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            HttpResponse response = client.execute(post);
            // Only HTTP 200 keeps the body. Any other status leaves result null.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                result = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception thrown inside the try is caught, so the message is still sent, with a null
        // obj.
        Message msg = new Message();
        msg.obj = result;
        this.activity.refreshHandler.sendMessage(msg);
    }
}
