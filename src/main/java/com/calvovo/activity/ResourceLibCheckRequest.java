/*
 * Background thread that posts a resource_lib_check request for the current item and poster
 * resplus id, along with uid, account key and the login flag. It passes the response body to the
 * activity's saveHandler, tagged what = 0.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class ResourceLibCheckRequest extends Thread {
	final DressupActivity activity;

	ResourceLibCheckRequest(DressupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String result = null;
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// Connect and read waits are each capped at 5000 ms; a timeout is caught and leaves the
		// result null.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		String url = AppUtil.buildApiUrl(this.activity.activity, "resource_lib_check");
		HttpPost post = new HttpPost(url);
		List pairs = new ArrayList();
		pairs.add(new BasicNameValuePair("uid", AppUtil.getPreference(this.activity.activity, "uid")));
		pairs.add(new BasicNameValuePair("account_key", AppUtil.getPreference(this.activity.activity, "account_key")));
		pairs.add(new BasicNameValuePair("logined", AppUtil.getPreference(this.activity.activity, "logined")));
		pairs.add(new BasicNameValuePair("item_id", (new StringBuilder(String.valueOf((String)this.activity.itemParams.get("item_id")))).toString()));
		// posterResplusId is read only when run executes, so it must be set before the thread
		// starts.
		pairs.add(new BasicNameValuePair("resplus_id", (new StringBuilder(String.valueOf(this.activity.posterResplusId))).toString()));

		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(post);

			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Message message = new Message();
		message.obj = result;
		// what = 0 marks this as the check result; ResourceLibRequest uses what = 1 on the same
		// handler, so the receiver must branch on it.
		message.what = 0;
		this.activity.saveHandler.sendMessage(message);
	}
	
}
