/*
 * Holds MakeIconActivity; a click on it calls hidePreview, whichever view fired.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Remake button: calls hidePreview.
 */
class IconRemakeClickListener implements View.OnClickListener {
	final MakeIconActivity activity;
	IconRemakeClickListener(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.hidePreview();
	}
}
