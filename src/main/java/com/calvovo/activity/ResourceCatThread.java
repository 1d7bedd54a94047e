/*
 * Runs one blocking form POST and reports the outcome as a Message whose obj is either the
 * response body text or null. A fresh client is built on every run, so nothing is shared between
 * runs.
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

/**
 * Posts resource_cat with currentGroupName as cat and hands the raw reply to categoryHandler.
 */
class ResourceCatThread implements Runnable {
	final ResourceFragment fragment;

	ResourceCatThread(final ResourceFragment resourceFragment) {
		super();
		this.fragment = resourceFragment;
	}

	@Override
	public void run() {
		final DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		final HttpParams params = defaultHttpClient.getParams();
		// Both timeouts are 5000 ms, so a stalled connect or read fails after five seconds and
		// yields a null reply.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		final String buildApiUrl = AppUtil.buildApiUrl(this.fragment.activity, "resource_cat");
		final HttpPost httpPost = new HttpPost(buildApiUrl);
		final List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("uid", AppUtil.getPreference(this.fragment.activity, "uid")));
		// The group name is read when the run starts; a later change affects only the next
		// request.
		list.add(new BasicNameValuePair("cat", this.fragment.currentGroupName));
		String string = null;
		try {
			// UTF-8 form encoding keeps non-ASCII group names intact.
			httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			final HttpResponse execute = defaultHttpClient.execute(httpPost);
			// Any status other than 200 leaves the body unread and the reply null, the same as a
			// thrown exception.
			if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				string = EntityUtils.toString(execute.getEntity());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		final Message message = new Message();
		message.obj = string;
		this.fragment.categoryHandler.sendMessage(message);
	}
}
