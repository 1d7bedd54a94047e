/*
 * Sends a delete request to the delete_message API off the main thread, for adapter.messageId in
 * the conversation with adapter.withUid. The ids are read from the adapter when the thread runs,
 * so they must be set before start. The raw body, or null after an error or a non-200 status, is
 * always posted to deleteHandler.
 */
package com.calvovo.activity;

import android.os.Message;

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

import com.calvovo.util.AppUtil;

/**
 * 删除消息线程
 *
 */
class DeleteMessageThread extends Thread
{

    final ChatAdapter adapter;

    DeleteMessageThread(ChatAdapter chatadapter)
    {
        super();
        adapter = chatadapter;
    }

    public void run()
    {
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpparams = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpparams, 5000);
        HttpConnectionParams.setSoTimeout(httpparams, 5000);
        String s = AppUtil.buildApiUrl(adapter.context, "delete_message");
        HttpPost httppost = new HttpPost(s);
        List list = new ArrayList();
        list.add(new BasicNameValuePair("uid", AppUtil.getPreference(adapter.context, "uid")));
        list.add(new BasicNameValuePair("account_key", AppUtil.getPreference(adapter.context, "account_key")));
        // withUid holds whatever setWithUid last stored.
        list.add(new BasicNameValuePair("with_uid", adapter.withUid));
        list.add(new BasicNameValuePair("message_id", adapter.messageId));
        String s1 = null;
        try
        {
            httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            HttpResponse httpresponse = httpclient.execute(httppost);
            // Only a 200 status keeps the body. Other statuses and any exception leave s1 null.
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
        // Posted after the finally block, so the handler always runs and dismisses the loading
        // dialog.
        Message message = new Message();
        message.obj = s1;
        adapter.deleteHandler.sendMessage(message);
    }
}
