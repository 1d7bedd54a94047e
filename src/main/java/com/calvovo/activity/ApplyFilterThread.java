/*
 * Runs EditResourceActivity.applyFilter off the main thread and sends message 0 to filterHandler
 * once resultBitmap is set.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

// Applies the chosen filter to a copy of the source picture, then tells filterHandler.
class ApplyFilterThread extends Thread {
	final EditResourceActivity activity;

	ApplyFilterThread(EditResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// sourceBitmap must be set first; only a mutable ARGB_8888 copy is filtered, so the source
		// stays as loaded for the next filter.
		activity.resultBitmap = activity.applyFilter(activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
		activity.filterHandler.sendEmptyMessage(0);
	}
}
