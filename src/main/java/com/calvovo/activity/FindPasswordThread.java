/*
 * Sends a password-recovery request for a user name on a background thread and passes the raw
 * reply to loginActivity.findPasswordHandler. The form carries the user name plus the uid and
 * account_key stored in preferences. The reply body is kept only on HTTP 200, so the handler gets
 * null after any other status, a timeout or an exception, and must treat null as failure.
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

class FindPasswordThread extends Thread {

	final LoginActivity loginActivity;
	private final String mUserName;

	FindPasswordThread(LoginActivity loginActivity, String userName) {
		this.loginActivity = loginActivity;
		mUserName = userName;
	}

	@Override
	public void run() {
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		// Connecting and reading each time out after 5,000 ms, so an unreachable server produces a
		// null result instead of blocking this thread indefinitely.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000); 
		HttpConnectionParams.setSoTimeout(httpParams, 5* 1000);
		
		String url = AppUtil.buildApiUrl(loginActivity.activity, "findpwd");
		HttpPost httpPost = new HttpPost(url);
		String strResult = null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_name", mUserName));
		params.add(new BasicNameValuePair("uid", AppUtil.getPreference(loginActivity.activity,"uid")));
		params.add(new BasicNameValuePair("account_key", AppUtil.getPreference(loginActivity.activity,"account_key")));
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether the request succeeded or threw, releasing the client's connections
			// before the result is posted below.
			client.getConnectionManager().shutdown();
		}

		Message msg = new Message();
		// obj is either the response text or null; what stays at its default of 0.
		msg.obj = strResult; 
		loginActivity.findPasswordHandler.sendMessage(msg);
	}

}
