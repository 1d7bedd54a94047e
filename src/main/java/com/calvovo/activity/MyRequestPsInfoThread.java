/*
 * Background thread that fetches resource_info for the item_id of the selected request and passes
 * the raw reply to the activity's infoHandler. It reads the row at activity.selectedIndex in
 * activity.requests, so that index must be valid when start() is called. Only uid and item_id are
 * sent. The body arrives as Message.obj, which is null when the call threw or returned a status
 * other than 200.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import java.util.Map;

class MyRequestPsInfoThread extends Thread {
	final MyRequestPsActivity activity;

	MyRequestPsInfoThread(MyRequestPsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// Connecting and reading each time out after 5000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		String url = AppUtil.buildApiUrl(activity.activity, "resource_info");
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", AppUtil.getPreference(
				activity.activity, "uid")));
		// Because of the String cast, String.valueOf resolves to its Object overload, so a missing
		// item_id is sent as the text "null" and does not throw.
		params.add(new BasicNameValuePair("item_id", new StringBuilder(String
				.valueOf((String) ((Map) activity.requests.get(activity.selectedIndex))
						.get("item_id"))).toString()));
		String content = null;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				content = EntityUtils.toString(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message message = new Message();
		message.obj = content;
		activity.infoHandler.sendMessage(message);
	}
}
