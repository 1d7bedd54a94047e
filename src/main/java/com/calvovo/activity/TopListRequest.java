/*
 * Runnable that posts a top-list request for the current item with the stored uid to a fixed
 * hairstyle endpoint. It sends the response body, or null on failure, to the activity's
 * hairListHandler.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class TopListRequest implements Runnable {
	final DressupActivity activity;
	
	TopListRequest(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		String result = null;
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		
		// 设置http超时
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		// Connect and read are each limited to 5000 ms.
		HttpConnectionParams.setSoTimeout(params, 5000);

		HttpPost	post = new HttpPost("http://api.dressup.example/v1/hairstyle/?act=top_list");
		List		pairs = new ArrayList();
		pairs.add(new BasicNameValuePair("uid", AppUtil.getPreference(this.activity.activity, "uid")));
		// item_id is passed as the raw map value, without the String.valueOf conversion used by
		// the other requests.
		pairs.add(new BasicNameValuePair("item_id", (String)this.activity.itemParams.get("item_id")));

		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(post);
			
			// Only an HTTP 200 body is kept; other statuses leave result null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The message is sent in every case, so the handler sees a null obj after any failure.
		Message message = new Message();
		message.obj = result;
		this.activity.hairListHandler.sendMessage(message);
	}
	
}
