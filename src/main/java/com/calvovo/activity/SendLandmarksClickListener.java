/*
 * Does nothing before its call, so every click reaches sendLandmarks on the MakeIconActivity,
 * repeated clicks included.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Confirm button: calls sendLandmarks.
 */
class SendLandmarksClickListener implements View.OnClickListener {
	final MakeIconActivity activity;
	SendLandmarksClickListener(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.sendLandmarks();
	}
}
