/*
 * Finishes a cover upload started from SettingActivity: it closes the dialog, shows any server
 * message, and on success shows the uploaded picture and keeps it.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.util.BitmapUtil;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the cover upload reply on the main thread. msg.obj is the raw JSON text, or null when
 * the request failed.
 */
class CoverUploadHandler extends Handler {

    final SettingActivity activity;

    CoverUploadHandler(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Dismissed first so the dialog closes on every path, including a null or unparsable
        // reply.
        activity.progressDialog.dismiss();

        if (msg.obj == null) {
            // The generic request error covers a request with no reply.
            ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
        }
        else {
            try {
                JSONObject json = new JSONObject((String) msg.obj);
                String status = json.getString("status");
                String message = json.getString("message");

                // A non-empty server message is shown whatever the status.
                if (!message.equals("")) {
                    ToastUtil.showToast(activity.activity, message, "");
                }

                // Any status ending in "ok" counts as success. The temp image then becomes the
                // header and is saved to spacePicturePath.
                if (status.endsWith("ok")) {
                    // returnResult becomes true on this success path of the handler.
                    activity.returnResult = true;
                    // tmpImagePath must still hold the uploaded file; it is decoded again here
                    // rather than kept in memory.
                    Bitmap bitmap = BitmapFactory.decodeFile(activity.tmpImagePath);
                    activity.headerBgView.setImageBitmap(bitmap);
                    // The same bitmap is written to spacePicturePath.
                    BitmapUtil.saveBitmap(bitmap, activity.spacePicturePath);
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON, or lacks status or message, shows the
                // update-failed toast; the dialog is already closed.
                ToastUtil.showToast(activity.activity, "更新失败，请重试", "error");
            }
        }
    }
}
