/*
 * Posts a fixed album log record for the current user to the album_log API on a background thread.
 * The form carries the stored uid, item and album ids of 0, a file name of diy, and empty makeup
 * and score fields. Errors are only printed. The client's connection manager is shut down in every
 * case through the finally block.
 */
package com.calvovo.activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.calvovo.util.AppUtil;

/**
 * 相册操作日志提交线程
 *
 */
class AlbumLogThread extends Thread
{

    final DressupActivity activity;

    AlbumLogThread(DressupActivity dressupactivity)
    {
        super();
        activity = dressupactivity;
    }

    public void run()
    {
    	HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // Connect and read timeouts are both 5000 ms, so a stalled server ends each phase after
        // about five seconds.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        String url = AppUtil.buildApiUrl(activity.context, "album_log");
        HttpPost post = new HttpPost(url);
        List values = new ArrayList();
        values.add(new BasicNameValuePair("uid", AppUtil.getPreference(activity.context, "uid")));
        values.add(new BasicNameValuePair("item_id", "0"));
        values.add(new BasicNameValuePair("album_id", "0"));
        values.add(new BasicNameValuePair("file_name", "diy"));
        values.add(new BasicNameValuePair("makeup", ""));
        values.add(new BasicNameValuePair("score", ""));
        values.add(new BasicNameValuePair("scores", ""));
        try
        {
            // UTF-8 form encoding keeps non-ASCII values intact in the request body.
            post.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
            HttpResponse response6 = client.execute(post);
            response6.getStatusLine().getStatusCode();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            client.getConnectionManager().shutdown();
        }
    }
}
