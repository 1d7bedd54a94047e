/*
 * Turns a JSON status reply into a toast on the UI thread, showing the server message as success
 * when status is ok and as an error otherwise.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ShareStatusHandler extends Handler {

    final ShareActivity activity;

    ShareStatusHandler(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // A null reply, an empty message or JSON that fails to parse shows nothing, and this
        // handler closes no loading dialog.
        if(msg.obj != null)
        {
            try {
                JSONObject json = new JSONObject((String) msg.obj);
                String status = json.getString("status");
                String message = json.getString("message");

                if(status.equals("ok")) {
                    if (!message.equals("")) {
                        ToastUtil.showToast(activity.activity, message, "success");
                    }
                }
                else{
                    if(!message.equals("")) {
                        ToastUtil.showToast(activity.activity, message, "error");
                    }
                }
            }
            catch(JSONException e){
                e.printStackTrace();
            }
        }
    }
}
