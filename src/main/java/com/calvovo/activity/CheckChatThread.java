/*
 * Background thread that posts the stored uid, account_key and install_key plus targetUid, as a
 * UTF-8 form, to the check_chat API. It then passes the raw response body to activity.checkHandler
 * as msg.obj. Connect and read timeouts are 5000 ms each.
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

/**
 * 检查聊天记录
 */
class CheckChatThread extends Thread {
	final ChatActivity activity;

	CheckChatThread(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);

		// The endpoint comes from AppUtil under the check_chat key, and the preferences are read
		// on this worker thread.
		String api = AppUtil.getApiUrl(activity.activity, "check_chat");
		HttpPost httpPost = new HttpPost(api);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", AppUtil.getPreference(activity.activity, "uid")));
		params.add(new BasicNameValuePair("account_key", AppUtil.getPreference(activity.activity, "account_key")));
		params.add(new BasicNameValuePair("install_key", AppUtil.getPreference(activity.activity, "install_key")));
		params.add(new BasicNameValuePair("with_uid", activity.targetUid));
		
		// responseText stays null on any non-200 status or exception. A message is always posted,
		// so checkHandler sees null obj on failure.
		String responseText = null;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				responseText = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down after success and failure alike, before the
			// message is posted.
			httpClient.getConnectionManager().shutdown();
		}

		// The message goes to checkHandler, whose handleMessage runs on that handler's thread
		// rather than on this worker.
		Message msg = new Message();
		msg.obj = responseText;
		activity.checkHandler.sendMessage(msg);
	}
}
