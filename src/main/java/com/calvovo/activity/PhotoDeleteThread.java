/*
 * Deletes the selected photo on the server from a background thread. It posts uid and account_key
 * from preferences and the photo_id of photos[selectedIndex] to delete_photo. It always sends the
 * body, or null after a non-200 status or any exception, to deleteHandler. selectedIndex must name
 * the photo to delete before the thread starts.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class PhotoDeleteThread extends Thread {
    final MyPhotoActivity activity;

    PhotoDeleteThread(MyPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        // Connect and read each wait at most 5000 ms; a timeout is caught and becomes a null
        // result.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        String url = AppUtil.buildApiUrl(this.activity.activity, "delete_photo");
        HttpPost post = new HttpPost(url);
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("uid", AppUtil.getPreference(this.activity.activity, "uid")));
        params.add(new BasicNameValuePair("account_key", AppUtil.getPreference(this.activity.activity, "account_key")));
        params.add(new BasicNameValuePair("photo_id", (String)((Map)this.activity.photos.get(this.activity.selectedIndex)).get("photo_id")));
        String result = null;

        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(post);
            // Only a 200 reply keeps its body; any other status sends null, which the handler
            // reports as a failed delete after refreshing the list.
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Message message = new Message();
        message.obj = result;
        this.activity.deleteHandler.sendMessage(message);
    }
}
