/*
 * Click listener for one source button of MakeIconActivity. It stores mode 0, where
 * InAppCameraSourceClickListener stores 2.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Sets sourceMode to 0 before startPickSource runs.
 */
class LibrarySourceClickListener implements View.OnClickListener {
	final MakeIconActivity activity;
	LibrarySourceClickListener(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.sourceMode = 0;
		activity.startPickSource();
	}
}
