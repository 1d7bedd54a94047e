/*
 * Hides the MakeIconActivity preview on every click, whatever view was clicked.
 */
package com.calvovo.activity;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
	final MakeIconActivity activity;
	ResetClickListener(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.hidePreview();
	}
}
