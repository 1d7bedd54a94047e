/*
 * Asks the check_share API, off the UI thread, whether the chosen item may be shared to the chosen
 * platform, then hands the raw reply to the activity's saveHandler. The form carries the stored
 * uid, account_key and install_key preferences plus the activity's platformIndex and itemId. The
 * reply string stays null when the status is not 200 or any exception occurs, so the receiving
 * handler must treat null as a failed request.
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.calvovo.util.AppUtil;

class ShareCheckThread extends Thread {

    final ShareActivity activity;

    ShareCheckThread(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run(){
        String result = null;

        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        // The connect wait and the read wait are each capped at 5000 ms, so an unreachable server
        // ends in a null result instead of blocking this thread indefinitely.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);                // 超时设置
        HttpConnectionParams.setSoTimeout(httpParams, 5000);

        String url = AppUtil.buildApiUrl(activity.activity, "check_share");
        HttpPost request = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", AppUtil.getPreference(activity.activity, "uid")));
        params.add(new BasicNameValuePair("account_key", AppUtil.getPreference(activity.activity, "account_key")));
        params.add(new BasicNameValuePair("install_key", AppUtil.getPreference(activity.activity, "install_key")));
        // Appending an empty string turns the number into its decimal text, so index 15 is sent as
        // "15".
        params.add(new BasicNameValuePair("share", activity.platformIndex + ""));
        params.add(new BasicNameValuePair("outer_id", activity.itemId + ""));

        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse httpResponse = httpClient.execute(request);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                result = EntityUtils.toString(httpEntity);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        Message msg = new Message();
        msg.obj = result;
        // what 1 marks this as the check_share reply; ShareSnsCheckThread posts to the same
        // saveHandler with what 0.
        msg.what = 1;
        activity.saveHandler.sendMessage(msg);
    }
}
