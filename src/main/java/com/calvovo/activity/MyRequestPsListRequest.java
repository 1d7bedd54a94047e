/*
 * Runnable that POSTs a request for the current page of the user's request list and sends the raw
 * reply to the activity's listHandler. It reads pageIndex, status and userId when it runs, so
 * these must be set beforehand. MyRequestPsListHandler advances pageIndex after a successful page.
 * Message.obj holds the body text, or null when the call threw or returned a status other than
 * 200.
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

class MyRequestPsListRequest implements Runnable {
	final MyRequestPsActivity activity;

	MyRequestPsListRequest(MyRequestPsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// Connecting and reading each time out after 5000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		String url = AppUtil.buildApiUrl(activity.activity, "myrequestps_list");
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", new StringBuilder(String
				.valueOf(activity.pageIndex)).toString()));
		// The activity's status field is sent under the key tag.
		params.add(new BasicNameValuePair("tag", new StringBuilder(String
				.valueOf(activity.status)).toString()));
		params.add(new BasicNameValuePair("uid", new StringBuilder(String
				.valueOf(activity.userId)).toString()));
		// account_key comes from preferences, while uid comes from the activity's userId field.
		params.add(new BasicNameValuePair("account_key", AppUtil
				.getPreference(activity.activity, "account_key")));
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
		activity.listHandler.sendMessage(message);
	}
}
