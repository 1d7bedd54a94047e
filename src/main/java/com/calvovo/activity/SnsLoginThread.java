/*
 * Signs the user in with the identity held by an authorised ShareSDK Platform and posts the
 * server's raw reply to loginActivity.loginHandler, the handler LoginRequestThread also uses. The
 * form sends loginActivity.loginType along with the user id, nickname and icon read from the
 * platform's local database. The body is kept only on HTTP 200; any other status, a timeout or an
 * exception posts a null obj. Connections are released in finally before the message goes out.
 */
package com.calvovo.activity;

import android.os.Message;

import cn.sharesdk.framework.Platform;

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

import com.calvovo.util.AppUtil;

class SnsLoginThread extends Thread {

	final LoginActivity loginActivity;
	private final Platform mPlatform;

	SnsLoginThread(LoginActivity loginActivity, Platform platform) {
		this.loginActivity = loginActivity;
		mPlatform = platform;
	}

	@Override
	public void run() {
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000); 
		// A 5,000 ms limit applies to connecting and to each read.
		HttpConnectionParams.setSoTimeout(httpParams, 5* 1000);
		
		String url = AppUtil.buildApiUrl(loginActivity.activity, "sns_login");
		HttpPost httpPost = new HttpPost(url);
		String strResult = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sns_type", loginActivity.loginType));
		// The platform must already hold the user's data when this runs. Concatenating with an
		// empty string turns a null value into the text "null" rather than leaving the field
		// empty.
		params.add(new BasicNameValuePair("open_id", mPlatform.getDb().getUserId()+""));
		params.add(new BasicNameValuePair("nickname", mPlatform.getDb().getUserName()+""));
		params.add(new BasicNameValuePair("profile_img", mPlatform.getDb().getUserIcon()+""));
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the connection manager is shut down before the result is
			// posted.
			client.getConnectionManager().shutdown();
		}
		
		Message msg = new Message();
		msg.obj = strResult;
		loginActivity.loginHandler.sendMessage(msg);
	}
}
