package com.calvovo.activity;

import android.view.View;

/**
 * Sets sourceMode to 0 before startPickSource runs.
 */
class ModeZeroClickListener implements View.OnClickListener {
	final MakeIconActivity activity;
	ModeZeroClickListener(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.sourceMode = 0;
		activity.startPickSource();
	}
}
