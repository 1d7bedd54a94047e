/*
 * Posts an album_info request for the entry at HomeFragment's selectedIndex and passes the body to
 * the fragment's uiHandler. The body is null when the status is not 200 or any exception occurs.
 * The uid comes from the stored preference, while item_id and album_id come from the selected
 * item's map. Connect and read timeouts are 5000 ms each.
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

class HomeAlbumInfoThread extends Thread
{
    final HomeFragment fragment;

    HomeAlbumInfoThread( HomeFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout( params, 5000 );
        HttpConnectionParams.setSoTimeout( params, 5000 );
        String url = AppUtil.buildApiUrl( fragment.activity, "album_info" );
        HttpPost request = new HttpPost( url );
        List<NameValuePair> args = new ArrayList<NameValuePair>();
        args.add( new BasicNameValuePair( "uid", AppUtil.getPreference( fragment.activity, "uid" ) ) );
        // selectedIndex must be a valid index into items when the thread runs; otherwise get
        // throws before the try block, the thread ends and uiHandler receives no message.
        args.add( new BasicNameValuePair( "item_id", fragment.items.get( fragment.selectedIndex ).get( "item_id" ) + "" ) );
        // If the map has no album_id key, get returns null and appending "" sends the text "null"
        // instead of failing.
        args.add( new BasicNameValuePair( "album_id", fragment.items.get( fragment.selectedIndex ).get( "album_id" ) + "" ) );
        String result = null;
        try {
            request.setEntity( new UrlEncodedFormEntity( args, HTTP.UTF_8 ) );
            HttpResponse response = client.execute( request );
            int statusCode = response.getStatusLine().getStatusCode();
            if( statusCode == HttpStatus.SC_OK ) {
                result = EntityUtils.toString( response.getEntity() );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        Message message = new Message();
        message.obj = result;
        fragment.uiHandler.sendMessage( message );
    }
}
