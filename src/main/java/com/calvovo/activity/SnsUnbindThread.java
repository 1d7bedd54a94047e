/*
 * Removes a social platform link off the UI thread. It posts uid, account_key and the stored bind
 * id for activity.snsType to "sns_unbind", then passes the reply body, or null, to snsBindHandler.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.util.EntityUtils;

class SnsUnbindThread extends Thread {
	
	final SettingActivity activity;
	
	SnsUnbindThread(SettingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		String requestUrl = AppUtil.getUrl(activity.activity, "sns_unbind");
		HttpPost request = new HttpPost(requestUrl);
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("uid", AppUtil.getPreference(activity.activity, "uid")));
		requestParams.add(new BasicNameValuePair("account_key", AppUtil.getPreference(activity.activity, "account_key")));
		// The key is built from snsType, so "weibo" reads "sns_weibo_bid". A platform never bound
		// sends whatever that preference holds, such as the empty string left by a logout.
		requestParams.add(new BasicNameValuePair("bind_id", AppUtil.getPreference(activity.activity, "sns_" + activity.snsType + "_bid")));
		String result = null;
		try {
			request.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
			HttpResponse response = httpClient.execute(request);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Unlike the bind, nickname and password threads, this one shuts down the client's
			// connection manager after every attempt, success or failure.
			httpClient.getConnectionManager().shutdown();
		}
		Message msg = new Message();
		// what 1 marks an unbind, so the handler clears rather than stores the bind id.
		msg.what = 1;
		msg.obj = result;
		activity.snsBindHandler.sendMessage(msg);
	}
	
}
