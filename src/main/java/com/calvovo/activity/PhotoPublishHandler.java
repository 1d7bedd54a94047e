/*
 * Reads the publish_photo reply from Message.obj and updates the my-photo screen. On success the
 * server's photo_id is stored for the local photo through PhotoDatabase.makePublic, the message is
 * toasted and refreshList reloads the list. A non-ok status that has a message goes to showError.
 * The activity's photos list and selectedIndex are state shared with the rest of MyPhotoActivity.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calvovo.model.PhotoDatabase;
import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the publish_photo reply; the loading dialog is dismissed first, on every path.
 */
class PhotoPublishHandler extends Handler {
    final MyPhotoActivity activity;

    PhotoPublishHandler(MyPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        this.activity.loadingDialog.dismiss();
        if(message.obj == null) {
            // A null reply gets a toast only when no network is reported; other failures show
            // nothing.
            if(!AppUtil.isNetworkAvailable(this.activity.activity)) {
                ToastUtil.showToast(this.activity.activity, "请检查网络连接", "error");
            }
        } else {
            try {
                JSONObject json = new JSONObject((String)message.obj);
                // status and message must both be present; a missing key throws JSONException and
                // falls into the same catch as malformed text.
                String status = json.getString("status");
                String text = json.getString("message");
                // Only the exact status ok counts as success here.
                if(status.equals("ok")) {
                    // The returned photo_id is recorded against the selected photo's file_name. If
                    // the database fails to open, that step is skipped, but the toast and refresh
                    // still happen.
                    JSONObject data = json.getJSONObject("data");
                    String photoId = data.getString("photo_id");
                    PhotoDatabase database = new PhotoDatabase();
                    if(database.openDatabase()) {
                        // selectedIndex must still point at the uploaded photo when this reply
                        // arrives.
                        database.makePublic((String)((Map)this.activity.photos.get(this.activity.selectedIndex)).get("file_name"), photoId);
                        // The database is closed right after the single update, and only when it
                        // was opened.
                        database.closeDatabase();
                    }

                    if(!text.equals("")) {
                        ToastUtil.showToast(this.activity.activity, text, "success");
                    }

                    this.activity.refreshList();
                } else if(!text.equals("")) {
                    this.activity.showError(text);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON is toasted and its raw text logged under the
                // "update" tag.
                ToastUtil.showToast(this.activity.activity, "提交失败，请重试", "error");
                Log.e("update", message.obj.toString());
            }
        }

    }
}
