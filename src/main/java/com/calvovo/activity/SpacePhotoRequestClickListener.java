/*
 * Button on SpaceActivity that starts a request only when the page data has loaded and the user is
 * logged in. Otherwise it shows an error toast.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.view.ToastUtil;

class SpacePhotoRequestClickListener implements View.OnClickListener {

	final SpaceActivity activity;
	
	SpacePhotoRequestClickListener(final SpaceActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		// Checks run in order, info loaded then logged in; only then is startRequest called.
		if (!activity.infoLoaded) {
			// Each failed check shows one toast and stops there. When both checks fail, only the
			// not-loaded message appears.
			ToastUtil.showToast(activity.activity, "数据未加载完成", "error");
        } else if (!activity.logined) {
    		ToastUtil.showToast(activity.activity, "请先登录", "error");
        } else {
        	activity.startRequest();
        }
	}

}
