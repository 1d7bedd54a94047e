/*
 * Fetches one page of the user's messages from the "user_message" endpoint on a background thread.
 * It posts the raw reply string to the fragment's loadHandler. Exceptions and non-200 replies both
 * post null. fragment.page is read when the thread runs and is not changed here.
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class MessageListFetcher implements Runnable {
	final MessageFragment fragment;
	MessageListFetcher(MessageFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// Connect and read timeouts of 5000 ms each limit how long the fetch blocks before giving
		// up with a null result.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		String url = AppUtil.buildApiUrl(fragment.activity, "user_message");
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("uid", AppUtil.getPreference(fragment.activity, "uid")));
		pairs.add(new BasicNameValuePair("account_key", AppUtil.getPreference(fragment.activity, "account_key")));
		// The page number is sent as decimal text; page 2 becomes "2".
		pairs.add(new BasicNameValuePair("page", fragment.page+""));
		String result = null;
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse resp = httpClient.execute(post);
			int statusCode = resp.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK){
				result = EntityUtils.toString(resp.getEntity());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Message message = new Message();
		message.obj = result;
		// Always sent, so the handler runs even on failure and can end the pull-down spinner.
		fragment.loadHandler.sendMessage(message);
	}
}
