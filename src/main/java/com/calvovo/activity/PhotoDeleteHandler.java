/*
 * Handles the delete_photo reply for MyPhotoActivity on the handler's thread. An ok status
 * refreshes the list and shows a non-empty message as a success toast. Any other status shows a
 * non-empty message as an error, and an unparsable reply is only logged.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class PhotoDeleteHandler extends Handler {
    final MyPhotoActivity activity;

    PhotoDeleteHandler(MyPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // A null reply (failed request) refreshes the list and says the delete failed.
        if(message.obj == null) {
            this.activity.refreshList();
            this.activity.showError("删除失败");
        } else {
            try {
                JSONObject json = new JSONObject((String)message.obj);
                // Both keys are read before branching, so a reply missing either one leaves the
                // list unchanged and shows nothing.
                String status = json.getString("status");
                String text = json.getString("message");
                if(status.equals("ok")) {
                    this.activity.refreshList();
                    if(!text.equals("")) {
                        ToastUtil.showToast(this.activity.activity, text, "success");
                    }
                } else if(!text.equals("")) {
                    this.activity.showError(text);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
