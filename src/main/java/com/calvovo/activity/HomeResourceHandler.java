/*
 * Applies a resource reply on the UI thread. The loading dialog is always dismissed, and a null
 * body shows the request-error toast. Otherwise any non-empty server message is shown as a success
 * toast, whatever the status. When the status ends with ok, every field of the resource object is
 * copied as a string into a map and passed to the fragment's openDressup.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HomeResourceHandler extends Handler
{
    final HomeFragment fragment;

    HomeResourceHandler( HomeFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage( Message msg ) {
        super.handleMessage( msg );
        fragment.loadingDialog.dismiss();
        if( msg.obj == null ) {
            ToastUtil.showToast( fragment.activity, fragment.getString( R.string.request_error ), "error" );
        }
        else {
            try {
                JSONObject retObject = new JSONObject( (String)msg.obj );
                String status = retObject.getString( "status" );
                String message = retObject.getString( "message" );
                if( !message.equals( "" ) ) {
                    ToastUtil.showToast( fragment.activity, message, "success" );
                }
                // endsWith accepts any status whose text ends in ok, not only one that is exactly
                // ok.
                if( status.endsWith( "ok" ) ) {
                    JSONObject res = retObject.getJSONObject( "resource" );
                    // getJSONObject throws instead of returning null when resource is missing, so
                    // that case reaches the catch block, where only the stack trace is printed.
                    if( res != null ) {
                        Map<String, String> resource = new HashMap<String, String>();
                        for( Iterator<String> it = res.keys(); it.hasNext(); ) {
                            String key = (String)it.next();
                            resource.put( key, res.getString( key ) );
                        }
                        fragment.openDressup( resource );
                    }
                }
            } catch( JSONException e ) {
                e.printStackTrace();
            }
        }
    }
}
