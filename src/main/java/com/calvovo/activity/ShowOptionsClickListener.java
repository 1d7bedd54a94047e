package com.calvovo.activity;

import android.view.View;

/**
 * Options button: calls sendLandmarks.
 */
class ShowOptionsClickListener implements View.OnClickListener {
	final MakeIconActivity activity;
	ShowOptionsClickListener(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.sendLandmarks();
	}
}
