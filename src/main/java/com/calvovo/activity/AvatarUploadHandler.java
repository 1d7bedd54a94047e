/*
 * Handles the reply of an avatar image upload, a JSON string or null carried in msg.obj, on the
 * thread this handler is bound to. It first closes the progress dialog, then shows the server
 * message if there is one. When the status ends in "ok", it loads the image from tmpImagePath,
 * shows it as the icon and saves it to iconImagePath.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class AvatarUploadHandler extends Handler {
	
	final SettingActivity activity;
	
	AvatarUploadHandler(SettingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
    public void handleMessage(Message msg) {
    	super.handleMessage(msg);
    	activity.progressDialog.dismiss();
    	// A null obj gets only the generic request_error toast.
    	if(msg.obj == null) {
    		ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
    	} else {
    		try {
    			JSONObject jsonObject = new JSONObject((String)msg.obj);
    			String status = jsonObject.getString("status");
    			String message = jsonObject.getString("message");
    			// The message is shown before the status is checked and with an empty toast type,
    			// so success and failure text look the same.
    			if(!message.equals("")) {
    				ToastUtil.showToast(activity.activity, message, "");
    			}
    			// The check uses endsWith, not equals, so any status ending in "ok" counts. The
    			// icon view gets the AppUtil.createIconBitmap version, but the undecorated decoded
    			// bitmap is what gets saved to iconImagePath.
    			if(status.endsWith("ok")) {
    				activity.returnResult = true;
    				Bitmap picture = BitmapFactory.decodeFile(activity.tmpImagePath);
    				Bitmap picture2 = AppUtil.createIconBitmap(activity.activity, picture);
    				activity.iconView.setImageBitmap(picture2);
    				BitmapUtil.saveBitmap(picture, activity.iconImagePath);
    			}
    		} catch (JSONException e) {
    			// Text that is not JSON, or that lacks status or message, ends here with a fixed
    			// failure toast and no picture change.
    			e.printStackTrace();
    			ToastUtil.showToast(activity.activity, "更新失败，请重试", "error");
    		}
    	}
    }
	
}
