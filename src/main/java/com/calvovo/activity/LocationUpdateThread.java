/*
 * Reports a longitude/latitude pair to the server in the background, together with the stored uid
 * and account_key. It is fire-and-forget: no message is posted back to MainActivity, so callers
 * learn nothing about success or failure. The constructor takes longitude first and latitude
 * second, and callers must keep that order because the values go to i_lng and i_lat respectively.
 */
package com.calvovo.activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.calvovo.util.AppUtil;

class LocationUpdateThread extends Thread {
	final MainActivity activity;
	private final double longitude;
	private final double latitude;

	LocationUpdateThread(MainActivity activity, double longitude,double latitude) {
		this.activity = activity;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	@Override
	public void run() {
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000); 
		// Connect and read timeouts are both 5,000 ms.
		HttpConnectionParams.setSoTimeout(httpParams, 5* 1000);

		String url = AppUtil.buildApiUrl(activity, "update_location");
		HttpPost httpPost = new HttpPost(url);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", AppUtil.getPreference(activity, "uid")));
		params.add(new BasicNameValuePair("account_key", AppUtil.getPreference(activity, "account_key")));
		// A double becomes its default Java text, so 121.47 is sent as "121.47".
		params.add(new BasicNameValuePair("i_lng", longitude+""));
		params.add(new BasicNameValuePair("i_lat", latitude+""));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = client.execute(httpPost);
			int i = httpResponse.getStatusLine().getStatusCode();

		} catch (Exception e) {
			// Failures are only printed to the log.
			e.printStackTrace();
		}
	}
}
