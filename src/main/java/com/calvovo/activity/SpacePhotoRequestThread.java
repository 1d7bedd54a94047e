/*
 * Sends the viewer's request to the space owner on a worker thread and hands the body to
 * requestHandler. vid carries the viewer's stored uid, uid carries the owner, and tag carries the
 * category. tag is read when the thread runs, not when it is created, so the request follows
 * whichever tab is selected at that moment.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends a photo request for the current tag; the body, or null on failure, goes to requestHandler.
 */
class SpacePhotoRequestThread extends Thread {

	final SpaceActivity activity;
	
	SpacePhotoRequestThread(final SpaceActivity act) {
		activity = act;
	}
	
	@Override
	public void run() {
		// 连接超时时间设置
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// The 5000 ms limit applies separately to connecting and to reading.
		final int HTTP_TIMEOUT = 1000 * 5; // 5 seconds timeout
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT);

		// 请求网络数据
		String url = AppUtil.buildApiUrl(activity.activity, "photo_request");
		HttpPost httpPost = new HttpPost(url);

		// 建立请参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("vid", AppUtil.getPreference(activity.activity, "uid")));
		params.add(new BasicNameValuePair("uid", activity.uid));
		params.add(new BasicNameValuePair("tag", activity.tag + ""));

		String result = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(httpentity);

			// Exceptions from execute, timeouts among them, are caught below and leave result
			// null.
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// 服务器响应成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				// 取出响应字符串
				result = EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A new Message carries result as obj; it is null after a non-200 status or an exception,
		// so the receiver can tell a failure from a reply.
		Message msg = new Message();
        msg.obj = result;
        activity.requestHandler.sendMessage(msg);
	}

}
