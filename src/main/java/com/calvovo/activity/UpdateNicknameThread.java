/*
 * Sends activity.newNickname with the stored uid and account_key to "update_nickname" off the UI
 * thread. The body of a 200 reply, or null on another status or an exception, goes to
 * nicknameHandler. Nothing here stores the nickname locally.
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

class UpdateNicknameThread extends Thread {

	final SettingActivity activity;
	
	UpdateNicknameThread(SettingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		// Connect and read each wait at most 5000 ms.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		String requestUrl = AppUtil.getUrl(activity.activity, "update_nickname");
		HttpPost request = new HttpPost(requestUrl);
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		// newNickname is read when the thread runs, not when it is built, so it must be set before
		// start.
		requestParams.add(new BasicNameValuePair("nickname", activity.newNickname));
		requestParams.add(new BasicNameValuePair("uid", AppUtil.getPreference(activity.activity, "uid")));
		requestParams.add(new BasicNameValuePair("account_key", AppUtil.getPreference(activity.activity, "account_key")));
		String result = null;
		try {
			request.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
			HttpResponse response = httpClient.execute(request);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.obj = result;
		// The reply goes to nicknameHandler with what left at 0.
		activity.nicknameHandler.sendMessage(msg);
	}
	
}
