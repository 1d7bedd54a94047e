/*
 * Links a social platform account to the user off the UI thread. It posts the stored uid and
 * account_key, activity.snsType, and the platform's user id, name and icon to "sns_bind". It then
 * sends the reply body to snsBindHandler, or null on a non-200 status or an exception.
 */
package com.calvovo.activity;

import android.os.Message;

import cn.sharesdk.framework.Platform;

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

class SnsBindThread extends Thread {

	final SettingActivity activity;
	private final Platform platform;
	
	SnsBindThread(SettingActivity activity, Platform platform) {
		super();
		this.activity = activity;
		this.platform = platform;
	}

	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		// Connect and read each time out after 5000 ms.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		String requestUrl = AppUtil.getUrl(activity.activity, "sns_bind");
		HttpPost request = new HttpPost(requestUrl);
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("uid", AppUtil.getPreference(activity.activity, "uid")));
		requestParams.add(new BasicNameValuePair("account_key", AppUtil.getPreference(activity.activity, "account_key")));
		requestParams.add(new BasicNameValuePair("sns_type", activity.snsType));
		// Appending "" turns a null from the platform database into the text "null" instead of
		// failing or dropping the field.
		requestParams.add(new BasicNameValuePair("open_id", platform.getDb().getUserId() + ""));
		requestParams.add(new BasicNameValuePair("nickname", platform.getDb().getUserName() + ""));
		requestParams.add(new BasicNameValuePair("profile_img", platform.getDb().getUserIcon() + ""));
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
		// what 0 tells the shared handler this is a bind; the unbind thread uses 1.
		msg.what = 0;
		msg.obj = result;
		activity.snsBindHandler.sendMessage(msg);		
	}
	
}
