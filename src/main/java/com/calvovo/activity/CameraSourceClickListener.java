/*
 * Chooses the source mode that MakeIconActivity.startPickSource acts on, then starts picking; the
 * write comes first because the pick reads the field.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Sets sourceMode to 1 before startPickSource runs.
 */
class CameraSourceClickListener implements View.OnClickListener {
	final MakeIconActivity activity;
	CameraSourceClickListener(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.sourceMode = 1;
		activity.startPickSource();
	}
}
