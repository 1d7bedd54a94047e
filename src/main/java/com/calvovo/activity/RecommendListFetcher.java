/*
 * Requests one page of recommendations from the "recommand_list" endpoint on a background thread.
 * It sends uid, page, item_id and album_id read from the AlbumActivity at run time, and posts the
 * raw reply string to its loadHandler. Exceptions and non-200 statuses both post a null obj, and
 * the message is sent in every case, so the handler always runs.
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

class RecommendListFetcher implements Runnable {
	final AlbumActivity activity;
	RecommendListFetcher(AlbumActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// Connect and read timeouts of 5000 ms each cap the wait before the result stays null.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		String url = AppUtil.buildApiUrl(activity.activity, "recommand_list");
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("uid", AppUtil.getPreference(activity.activity, "uid")));
		// Numbers are sent as decimal text by concatenating with ""; albumId 12 sends "12".
		pairs.add(new BasicNameValuePair("page", activity.page+""));
		pairs.add(new BasicNameValuePair("item_id", activity.itemId+""));
		pairs.add(new BasicNameValuePair("album_id", activity.albumId+""));
		String result = null;
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse resp = httpClient.execute(post);
			int statusCode = resp.getStatusLine().getStatusCode();
			// Any other status leaves result null, the same signal as a thrown exception.
			if(statusCode == HttpStatus.SC_OK){
				result = EntityUtils.toString(resp.getEntity());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Message message = new Message();
		message.obj = result;
		activity.loadHandler.sendMessage(message);
	}
}
