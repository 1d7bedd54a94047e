/*
 * Fetches the chat history between the current user and activity.targetUid from the
 * message_content API, and hands the raw body to loadHandler. Each request sends the account key,
 * the refresh flag, and both the max and min message ids, whatever the mode.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 获取消息内容的Runnable
 *
 */
class ChatFetchRunnable implements Runnable
{

    final ChatActivity activity;

    ChatFetchRunnable(ChatActivity chatactivity)
    {
        super();
        activity = chatactivity;
    }

    public void run()
    {
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpparams = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpparams, 5000);
        HttpConnectionParams.setSoTimeout(httpparams, 5000);
        String s = AppUtil.buildApiUrl(activity.activity, "message_content");
        HttpPost httppost = new HttpPost(s);
        List list = new ArrayList();
        list.add(new BasicNameValuePair("uid", AppUtil.getPreference(activity.activity, "uid")));
        list.add(new BasicNameValuePair("account_key", AppUtil.getPreference(activity.activity, "account_key")));
        list.add(new BasicNameValuePair("with_uid", activity.targetUid));
        // is_update is 1 while isRefreshing is true, and 0 otherwise.
        list.add(new BasicNameValuePair("is_update", activity.isRefreshing ? "1" : "0"));
        // The id bounds are sent as their string form; a maxMessageId of 42 goes as the text 42.
        list.add(new BasicNameValuePair("max_message_id", (new StringBuilder())
        		.append(activity.maxMessageId).toString()));
        list.add(new BasicNameValuePair("min_message_id", (new StringBuilder())
        		.append(activity.minMessageId).toString()));
        String s1 = null;
        try
        {
            httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            HttpResponse httpresponse = httpclient.execute(httppost);
            // Only a 200 response keeps the body. Any other status, like any exception, leaves s1
            // null.
            if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                s1 = EntityUtils.toString(httpresponse.getEntity());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            httpclient.getConnectionManager().shutdown();
        }
        // The message is sent after the finally block. So loadHandler hears back once per run even
        // when the request fails, and then obj is null.
        Message message = new Message();
        message.obj = s1;
        activity.loadHandler.sendMessage(message);
    }

}
