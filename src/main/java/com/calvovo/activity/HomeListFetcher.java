/*
 * Fetches one page of the home list in the background and sends the body to the fragment's
 * handler. The body is null on a non-200 status or any exception. The posted fields are the stored
 * uid, the fragment's current page and a login flag. Connect and read timeouts are 5000 ms, and
 * the client's connection manager is shut down after every attempt.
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

class HomeListFetcher implements Runnable
{
    final HomeFragment fragment;

    HomeListFetcher( HomeFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout( params, 5000 );
        HttpConnectionParams.setSoTimeout( params, 5000 );
        String url = AppUtil.buildApiUrl( fragment.activity, "home_list" );
        HttpPost request = new HttpPost( url );
        List<NameValuePair> args = new ArrayList<NameValuePair>();
        args.add( new BasicNameValuePair( "uid", AppUtil.getPreference( fragment.activity, "uid" ) ) );
        // page is only read here; HomeListHandler advances it after a successful ok reply.
        args.add( new BasicNameValuePair( "page", "" + fragment.page ) );
        // login is "1" only when the logined preference is exactly YES; any other value sends "0".
        args.add( new BasicNameValuePair( "login", AppUtil.getPreference( fragment.activity, "logined" ).equals( "YES" ) ? "1" : "0" ) );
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
        } finally {
            client.getConnectionManager().shutdown();
        }
        // The message is sent for failures too, so the handler can always stop the refresh or
        // load-more indicator.
        Message message = new Message();
        message.obj = result;
        fragment.handler.sendMessage( message );
    }
}
