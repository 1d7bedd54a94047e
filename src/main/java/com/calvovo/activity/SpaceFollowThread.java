/*
 * Builds the follow request from the viewer's stored uid and account_key, the space owner's uid as
 * fid, and a totag taken from the current follow state. following is only read here.
 * SpaceFollowHandler flips it after an "ok" reply, so a second tap before that reply arrives sends
 * the same totag again.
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
 * Sends a follow toggle off the UI thread and hands the body, or null on any failure, to
 * followHandler.
 */
class SpaceFollowThread extends Thread {

	final SpaceActivity activity;
	
	SpaceFollowThread(final SpaceActivity act) {
		activity = act;
	}
	
	@Override
	public void run() {
		// 连接超时时间设置
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// 5000 ms caps both the connection attempt and each wait for response data.
		final int HTTP_TIMEOUT = 1000 * 5; // 5 seconds timeout
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT);

		// 请求网络数据
		String url = AppUtil.buildApiUrl(activity.activity, "follow");
		HttpPost httpPost = new HttpPost(url);

		// 建立请参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", AppUtil.getPreference(activity.activity, "uid")));
		params.add(new BasicNameValuePair("fid", activity.uid));
		params.add(new BasicNameValuePair("account_key", AppUtil.getPreference(activity.activity, "account_key")));
		// totag is the inverse of following: true sends "0" and false sends "1".
		params.add(new BasicNameValuePair("totag", activity.following ? "0" : "1"));

		String result = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(httpentity);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			// 服务器响应成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				// 取出响应字符串
				result = EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sent also when result stayed null after a non-200 status or an exception, which the
		// handler turns into the request error.
		Message msg = new Message();
        msg.obj = result;
        activity.followHandler.sendMessage(msg);
	}

}
