/*
 * Saves the drawn image and refreshes the icon bitmap, then hides the matting view and the loading
 * view, in that order.
 */
package com.calvovo.activity;

import android.view.View;

class ResetViewRunnable implements Runnable {
	final DressupActivity activity;
	
	ResetViewRunnable(DressupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.saveDrawImage();
	    this.activity.updateIconBitmap();
	    this.activity.mattingView.setVisibility(View.GONE);
	    this.activity.hideLoading();
	}

}
