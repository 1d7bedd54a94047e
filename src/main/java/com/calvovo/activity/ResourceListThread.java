/*
 * Posts uid, page and currentTitle as cat to resource_list with 5000 ms connect and read timeouts.
 * It sends loadHandler a Message holding the body text, or null when the status isn't 200 or the
 * call throws.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class ResourceListThread implements Runnable {
	final ResourceFragment fragment;

	ResourceListThread(final ResourceFragment resourceFragment) {
		super();
		this.fragment = resourceFragment;
	}

	@Override
	public void run() {
		String s = null;
		final DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		final HttpParams params = defaultHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		final String buildApiUrl = AppUtil.buildApiUrl(this.fragment.activity, "resource_list");
		final HttpPost httpPost = new HttpPost(buildApiUrl);
		final List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("uid", AppUtil.getPreference(this.fragment.activity, "uid")));
		// page is read as the request is built; ResourceListHandler increments it only after an ok
		// reply, so after a failure the same page number is sent next time.
		list.add(new BasicNameValuePair("page", new StringBuilder().append(this.fragment.page).toString()));
		// This sends currentTitle as cat, while ResourceCatThread sends currentGroupName.
		list.add(new BasicNameValuePair("cat", this.fragment.currentTitle));
		try {
			// UTF-8 form encoding keeps non-ASCII titles intact.
			httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			final HttpResponse execute = defaultHttpClient.execute(httpPost);
			if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				s = EntityUtils.toString(execute.getEntity());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		final Message message = new Message();
		// A null obj is what ResourceListHandler treats as a request error.
		message.obj = s;
		this.fragment.loadHandler.sendMessage(message);
	}
}
