package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

// Posts the request for a page of the user's favourites and hands the body
// (null on failure) to dataHandler.
class LoadTask implements Runnable {
	final MyFavActivity activity;

	LoadTask(MyFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpPost httpPost = new HttpPost(AppUtil.buildApiUrl(activity.activity, "myfav_list"));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", AppUtil.getPreference(activity.activity, "uid")));
		params.add(new BasicNameValuePair("account_key", AppUtil.getPreference(activity.activity, "account_key")));
		params.add(new BasicNameValuePair("page", String.valueOf(activity.page)));
		params.add(new BasicNameValuePair("maxItems", String.valueOf(activity.maxItems)));
		String content = null;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				content = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message message = new Message();
		message.obj = content;
		activity.dataHandler.sendMessage(message);
	}
}
