/*
 * Handler for the save result. The loading indicator is always hidden first; then a path in
 * msg.obj gives a success toast naming it, and null gives the edit_save_error toast.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

// Reports where SaveImageThread put the picture, or that it could not.
class SaveHandler extends Handler {
	final EditResourceActivity activity;

	SaveHandler(EditResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideLoading();
		if (msg.obj == null) {
			ToastUtil.showToast(activity.activity, activity.getString(R.string.edit_save_error), "error");
		} else {
			ToastUtil.showToast(activity.activity, activity.getString(R.string.edit_saved) + "：" + msg.obj, "success");
		}
	}
}
