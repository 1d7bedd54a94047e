/*
 * Holds MakeIconActivity so the click can be passed to it; which view fired is not looked at.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Back button: calls goBack.
 */
class IconBackClickListener implements View.OnClickListener {
	final MakeIconActivity activity;
	IconBackClickListener(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.goBack();
	}
}
