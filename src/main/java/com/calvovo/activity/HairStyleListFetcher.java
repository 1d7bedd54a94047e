/*
 * Runs one page request for the hair style list and sends the body, or null on any failure, to the
 * activity's handler. The posted item, face, category and page values are read from the activity's
 * fields when run starts, so they must be set before the fetch is started. Connect and read
 * timeouts are 5000 ms each.
 */
package com.calvovo.activity;

import android.os.Message;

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

class HairStyleListFetcher implements Runnable
{
    final HairStyleActivity activity;

    HairStyleListFetcher( HairStyleActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout( params, 5000 );
        HttpConnectionParams.setSoTimeout( params, 5000 );
        String url = "http://api.styleshop.example/v1/hairstyle/?act=get_list";
        HttpPost request = new HttpPost( url );
        List<NameValuePair> args = new ArrayList<NameValuePair>();
        args.add( new BasicNameValuePair( "item_id", activity.itemId ) );
        args.add( new BasicNameValuePair( "face", activity.face ) );
        // The cat field carries categoryName, which HairCategoryClickListener sets to the chosen
        // category's name.
        args.add( new BasicNameValuePair( "cat", activity.categoryName ) );
        // page is only read here; the list handler advances it after a successful parse, so a
        // failed request asks for the same page next time.
        args.add( new BasicNameValuePair( "page", "" + activity.page ) );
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
            // A new client is built on each run, so its connection manager is shut down after
            // every attempt, whether it succeeded or failed.
            client.getConnectionManager().shutdown();
        }
        // The message is sent even when result is null, so the handler always learns that the
        // request has ended.
        Message message = new Message();
        message.obj = result;
        activity.handler.sendMessage( message );
    }
}
