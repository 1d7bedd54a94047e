/*
 * Fetches one page of the space owner's photos or albums on a worker thread and posts the raw
 * response body to the activity's handler. run reads tag, page and uid from the shared
 * SpaceActivity when it runs, so those must be set before it starts. tag 2 selects the photo_list
 * endpoint and any other value selects album_list. A non-200 status or any exception leaves the
 * body null, and that null is posted just the same.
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

class SpaceAlbumListThread implements Runnable {

	final SpaceActivity activity;
	
	SpaceAlbumListThread(final SpaceActivity act) {
		activity = act;
	}
	
	@Override
	public void run() {
		// 连接超时时间设置
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// The same 5000 ms limit bounds both the connection attempt and each wait for response
		// data.
		final int HTTP_TIMEOUT = 1000 * 5; // 5 seconds timeout
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT);

		// 请求网络数据
		String url = AppUtil.buildApiUrl(activity.activity, (activity.tag == 2) ? "photo_list" : "album_list");
		HttpPost httpPost = new HttpPost(url);

		// 建立请参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page", "" + activity.page));
		params.add(new BasicNameValuePair("uid", "" + activity.uid));
		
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
		} finally {
			// Runs whether or not execute threw, releasing the client's connections before the
			// message is posted.
			httpClient.getConnectionManager().shutdown();
		}

		Message msg = new Message();
        msg.obj = result;
        activity.handler.sendMessage(msg);
	}

}
