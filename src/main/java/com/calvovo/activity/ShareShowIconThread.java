/*
 * Sends the current show-icon choice for the published album to the update_album_showicon API from
 * a background thread and posts the raw reply to the activity's loadHandler. The form holds the
 * stored uid and account_key, YES or NO from showIcon, and albumId as text. The reply is null when
 * the status is not 200 or the request throws.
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

class ShareShowIconThread extends Thread {

    final ShareActivity activity;

    ShareShowIconThread(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String result = null;

        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);                // 超时设置
        HttpConnectionParams.setSoTimeout(httpParams, 5000);

        String url = AppUtil.buildApiUrl(activity.activity, "update_album_showicon");
        HttpPost request = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", AppUtil.getPreference(activity.activity, "uid")));
        params.add(new BasicNameValuePair("account_key", AppUtil.getPreference(activity.activity, "account_key")));
        params.add(new BasicNameValuePair("is_showicon", activity.showIcon ? "YES" : "NO"));
        // Concatenation turns a null albumId into the text "null" rather than omitting the field.
        params.add(new BasicNameValuePair("album_id", activity.albumId + ""));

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
        finally {
            // Shutting down the connection manager in finally frees the client's connections
            // whether the request succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }

        // what stays at its default 0, and obj is null whenever the request failed.
        Message msg = new Message();
        msg.obj = result;
        activity.loadHandler.sendMessage(msg);
    }
}
