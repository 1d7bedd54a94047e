/*
 * Runs one blocking form POST off the UI thread and passes the raw response text to
 * AlbumActivity's infoHandler. Whether currentItem holds an album_id key picks the endpoint name.
 * The posted fields come from the stored uid preference and the activity's itemId and albumId
 * fields. Connect and read timeouts are 5000 ms each. A non-200 status or any exception leaves the
 * body null, so the handler must read a null obj as a failed request.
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

/**
 * Fetches album or resource info for the current item and posts the body, or null, to infoHandler.
 */
class AlbumInfoThread extends Thread
{
    final AlbumActivity activity;

    AlbumInfoThread( AlbumActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout( params, 5000 );
        HttpConnectionParams.setSoTimeout( params, 5000 );
        String url = null;
        if( activity.currentItem.containsKey( "album_id" ) ) {
            url = AppUtil.buildApiUrl( activity.activity, "album_info" );
        }
        else {
            url = AppUtil.buildApiUrl( activity.activity, "resource_info" );
        }
        HttpPost request = new HttpPost( url );
        List<NameValuePair> args = new ArrayList<NameValuePair>();
        args.add( new BasicNameValuePair( "uid", AppUtil.getPreference( activity.activity, "uid" ) ) );
        // Appending "" turns both ids into their string form before they are posted.
        args.add( new BasicNameValuePair( "item_id", activity.itemId + "" ) );
        args.add( new BasicNameValuePair( "album_id", activity.albumId + "" ) );
        String result = null;
        try {
            request.setEntity( new UrlEncodedFormEntity( args, HTTP.UTF_8 ) );
            HttpResponse response = client.execute( request );
            int statusCode = response.getStatusLine().getStatusCode();
            // Any other status, such as 404 or 500, leaves result null, the same as a network
            // error, so the handler cannot tell the two apart.
            if( statusCode == HttpStatus.SC_OK ) {
                result = EntityUtils.toString( response.getEntity() );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        // Sent even on failure, so infoHandler always gets a reply.
        Message message = new Message();
        message.obj = result;
        activity.infoHandler.sendMessage( message );
    }
}
