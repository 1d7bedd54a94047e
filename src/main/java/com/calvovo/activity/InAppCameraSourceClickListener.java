/*
 * Click listener for one source button of MakeIconActivity. Mode 2 belongs to this button, while
 * LibrarySourceClickListener stores 0.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Sets sourceMode to 2 before startPickSource runs.
 */
class InAppCameraSourceClickListener implements View.OnClickListener {
	final MakeIconActivity activity;
	InAppCameraSourceClickListener(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.sourceMode = 2;
		activity.startPickSource();
	}
}
