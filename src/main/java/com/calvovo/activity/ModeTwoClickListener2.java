package com.calvovo.activity;

import android.view.View;

/**
 * Sets sourceMode to 2 before startPickSource runs.
 */
class ModeTwoClickListener2 implements View.OnClickListener {
	final MakeIconActivity activity;
	ModeTwoClickListener2(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.sourceMode = 2;
		activity.startPickSource();
	}
}
