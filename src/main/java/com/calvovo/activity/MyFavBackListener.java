/*
 * Back-button handler for the favourites screen; the exit and its animation are left to
 * closeWithAnimation.
 */
package com.calvovo.activity;

import android.view.View;

class MyFavBackListener implements View.OnClickListener {
	final MyFavActivity activity;

	MyFavBackListener(MyFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.closeWithAnimation();
	}
}
