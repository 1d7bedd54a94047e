/*
 * Routes the face detection result: what == -1 shows a retake error toast and returns to the
 * confirm view, and any other value opens the select view.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.view.ToastUtil;

class FaceDetectHandler extends Handler {
	final MakeIconActivity activity;
	FaceDetectHandler(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg){
		if(msg.what == -1){
			ToastUtil.showToast(activity.activity, "脸部识别失败，请重拍", "error");
			activity.showConfirm();
			return;
		}
		activity.showSelect();
	}
}
