/*
 * Performs a user-name/password login on a background thread and posts the raw reply to
 * loginActivity.loginHandler. The password is passed through AppUtil.md5 before it goes into the
 * form. The body is kept only on HTTP 200, so a non-200 status, a timeout or an exception all
 * reach the handler as a null obj. SnsLoginThread posts to the same handler, so that handler must
 * accept replies from both login paths.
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

class LoginRequestThread extends Thread {

	final LoginActivity loginActivity;
	private final String mUserName;
	private final String mPassword;

	LoginRequestThread(LoginActivity loginActivity, String userName, String password) {
		this.loginActivity = loginActivity;
		mUserName = userName;
		mPassword = password;
	}

	@Override
	public void run() {
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000); 
		// Connecting and reading each give up after 5,000 ms.
		HttpConnectionParams.setSoTimeout(httpParams, 5* 1000);
		
		String url = AppUtil.buildApiUrl(loginActivity.activity, "login");
		HttpPost httpPost = new HttpPost(url);
		String strResult = null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_name", mUserName));
		// AppUtil.md5 is applied to the password here, so the raw value from the constructor is
		// never put in the form.
		params.add(new BasicNameValuePair("password", AppUtil.md5(mPassword)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

		Message msg = new Message();
		// The message is posted even when strResult is null; what stays 0.
		msg.obj = strResult; 
		loginActivity.loginHandler.sendMessage(msg);
	}

}
