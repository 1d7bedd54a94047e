/*
 * Runs a blocking HTTP POST on its own thread, so the network wait stays off the thread that
 * started it. The form carries uid from preferences plus item_id and album_id from the selected
 * resource item. The reply body, or null, always reaches albumDetailHandler, which does the
 * parsing and any error display.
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
 * Posts album_info for the item at index selectedIndex in resourceItems and hands the raw reply to
 * albumDetailHandler.
 */
class ResourceAlbumInfoThread extends Thread {
	final ResourceFragment fragment;

	ResourceAlbumInfoThread(final ResourceFragment resourceFragment) {
		super();
		this.fragment = resourceFragment;
	}

	@Override
	public void run() {
		// Each run builds its own client, so the timeouts set below never affect other requests.
		final DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		final HttpParams params = defaultHttpClient.getParams();
		// Connecting and reading each give up after 5000 ms.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		final String buildApiUrl = AppUtil.buildApiUrl(this.fragment.activity, "album_info");
		final HttpPost httpPost = new HttpPost(buildApiUrl);
		final List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("uid", AppUtil.getPreference(this.fragment.activity, "uid")));
		// selectedIndex must be a valid index into resourceItems. A missing item_id or album_id is sent
		// as the text "null".
		list.add(new BasicNameValuePair("item_id", new StringBuilder().append((String) this.fragment.resourceItems.get(this.fragment.selectedIndex).get("item_id")).toString()));
		list.add(new BasicNameValuePair("album_id", new StringBuilder().append((String) this.fragment.resourceItems.get(this.fragment.selectedIndex).get("album_id")).toString()));
		String string = null;
		try {
			// The form is encoded as UTF-8, so non-ASCII values are percent-encoded as UTF-8
			// bytes.
			httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			final HttpResponse execute = defaultHttpClient.execute(httpPost);
			// A status other than 200, or any exception, leaves the body null, and the handler
			// treats that as failure.
			if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Only a 200 reply gets this far, and its whole body is read into one String here.
				string = EntityUtils.toString(execute.getEntity());
			}
		} catch (Exception ex) {
			// Timeouts, connection failures and read errors all end here, leaving the body null.
			ex.printStackTrace();
		}
		// A message is sent even on failure, so the handler always runs.
		final Message message = new Message();
		message.obj = string;
		this.fragment.albumDetailHandler.sendMessage(message);
	}
}
