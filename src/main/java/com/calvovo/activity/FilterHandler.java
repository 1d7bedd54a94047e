/*
 * Handler that, on any message, shows EditResourceActivity's resultBitmap, marks the filter
 * applied and hides the loading indicator.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

class FilterHandler extends Handler {
	final EditResourceActivity activity;

	FilterHandler(EditResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.resultImageView.setImageBitmap(activity.resultBitmap);
		activity.filterApplied = true;
		activity.hideLoading();
	}
}
