/*
 * Applies a login reply on the UI thread. The progress dialog is always dismissed, and a null body
 * shows the request error. A status ending in ok passes the data object to saveLoginInfo. Any
 * other status shows the server message as a toast, but only when the message is non-empty.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseHandler extends Handler
{
    final LoginActivity activity;

    LoginResponseHandler( LoginActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void handleMessage( Message msg ) {
        super.handleMessage( msg );
        activity.progressDialog.dismiss();
        if( msg.obj == null ) {
            ToastUtil.showToast( activity.activity, activity.getString( R.string.request_error ), "error" );
        }
        else {
            try {
                JSONObject retObject = new JSONObject( (String)msg.obj );
                String status = retObject.getString( "status" );
                String message = retObject.getString( "message" );
                if( status.endsWith( "ok" ) ) {
                    // A missing data object throws JSONException, which is only printed, so the
                    // user sees nothing in that case.
                    JSONObject userObj = retObject.getJSONObject( "data" );
                    activity.saveLoginInfo( userObj );
                }
                else {
                    if( !message.equals( "" ) ) {
                        ToastUtil.showToast( activity.activity, message, "" );
                    }
                }
            } catch( JSONException e ) {
                e.printStackTrace();
            }
        }
    }
}
