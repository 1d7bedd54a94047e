package com.calvovo.activity;

import android.view.View;

/**
 * Sets sourceMode to 1 before startPickSource runs.
 */
class ModeOneClickListener2 implements View.OnClickListener {
	final MakeIconActivity activity;
	ModeOneClickListener2(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.sourceMode = 1;
		activity.startPickSource();
	}
}
