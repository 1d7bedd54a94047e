/*
 * Handles the publish_album reply on the UI thread: it closes the loading dialog, parses the JSON
 * string and, on status ok with an album_id, marks the album public in the local AlbumDao, copies
 * every data field into activity.extras, stores albumId and hides the intro and publish views.
 * Other statuses show the server message as an error toast. Replies that fail to parse or lack a
 * required field show a retry toast, and a null reply shows the request_error string.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.R;
import com.calvovo.model.AlbumDao;
import com.calvovo.view.ToastUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class SharePublishHandler extends Handler {

    final ShareActivity activity;

    SharePublishHandler(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The dialog is closed before any branch, so it is dismissed even when parsing fails or
        // the reply is null.
        activity.loadingDialog.dismiss();

        if(msg.obj != null)
        {
            try {
                JSONObject json = new JSONObject((String) msg.obj);
                // getString throws JSONException when status or message is missing, which lands in
                // the catch and its retry toast.
                String status = json.getString("status");
                String message = json.getString("message");

                if(status.equals("ok")) {
                    JSONObject data = json.getJSONObject("data");

                    if (data.has("album_id")) {
                        AlbumDao dao = new AlbumDao();

                        if (dao.openDatabase()) {
                            dao.setAlbumPublic(activity.fileName, data.getString("album_id"));
                            dao.close();
                        }
                    }

                    if (status.equals("ok")) {

                        // A successful reply without album_id ends here with no toast and no
                        // change to the screen beyond the closed dialog.
                        if (!data.has("album_id")) return;
                        Iterator<String> iter = data.keys();

                        // Every key of data, album_id included, is copied into extras with its
                        // value read as a string.
                        while (iter.hasNext()) {
                            String key = iter.next().toString();
                            String replyerId = data.getString(key);
                            activity.extras.put(key, replyerId);
                        }

                        activity.albumId = data.getString("album_id");
                        activity.introWebView.setVisibility(View.GONE);
                        activity.publishButton.setVisibility(View.GONE);

                        AlbumDao dao = new AlbumDao();

                        if(dao.openDatabase()){
                            dao.setAlbumPublic(activity.fileName, activity.albumId);
                            dao.close();
                        }

                        // An empty server message falls back to the fixed success text.
                        if(!message.equals("")){
                            ToastUtil.showToast(activity.activity, message, "success");
                        }
                        else{
                            ToastUtil.showToast(activity.activity, "发布成功", "success");
                        }
                    }
                    else{
                        if(!message.equals("")){
                            ToastUtil.showToast(activity.activity, message, "error");
                        }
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
                ToastUtil.showToast(activity.activity, "提交失败，请重试", "error");
            }
        }
        else{
            ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
        }
    }
}
