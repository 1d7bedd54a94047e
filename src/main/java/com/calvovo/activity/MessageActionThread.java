/*
 * Posts one action on the selected conversation to the given API endpoint on a background thread.
 * The raw reply goes to the fragment's actionHandler. The request carries the stored uid and
 * account_key plus the selected row's uid as with_uid; action 0 adds a flipped unread flag and
 * action 3 a flipped forbidden flag. A failed request or non-200 reply sends a null obj.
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

class MessageActionThread extends Thread {
	final MessageFragment fragment;
	private final String endpoint;
	private final int action;
	MessageActionThread(MessageFragment fragment, String endpoint, int action){
		this.fragment = fragment;
		this.endpoint = endpoint;
		this.action = action;
	}
	public void run(){
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// Connect and socket-read timeouts of 5000 ms each bound how long the thread waits before
		// falling through to a null result.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		String url = AppUtil.buildApiUrl(fragment.activity, endpoint);
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("uid", AppUtil.getPreference(fragment.activity, "uid")));
		pairs.add(new BasicNameValuePair("account_key", AppUtil.getPreference(fragment.activity, "account_key")));
		// The selected row is read here on the worker thread, so selectedIndex must still index
		// the intended row of messages when the thread runs.
		pairs.add(new BasicNameValuePair("with_uid", fragment.messages.get(fragment.selectedIndex).get("uid")));
		if(action == 0) {
			// Sends the opposite of the row's flag: is_unread "1" sends unread=0, any other value
			// sends 1.
			pairs.add(new BasicNameValuePair("unread", fragment.messages.get(fragment.selectedIndex).get("is_unread").equals("1") ? "0" : "1"));
		}
		if(action == 3) {
			// Same flip for is_forbidden: "1" sends forbidden=0, anything else 1.
			pairs.add(new BasicNameValuePair("forbidden", fragment.messages.get(fragment.selectedIndex).get("is_forbidden").equals("1") ? "0" : "1"));
		}
		String result = null;
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse resp = httpClient.execute(post);
			int statusCode = resp.getStatusLine().getStatusCode();
			// A non-200 status leaves result null, just like an exception, so the receiver cannot
			// tell the two apart.
			if(statusCode == HttpStatus.SC_OK){
				result = EntityUtils.toString(resp.getEntity());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Message message = new Message();
		message.obj = result;
		// Sent in every case, including a null result, so the receiving handler always runs.
		fragment.actionHandler.sendMessage(message);
	}
}
