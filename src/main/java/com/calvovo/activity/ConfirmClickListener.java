package com.calvovo.activity;

import android.view.View;

/**
 * Confirm button: calls goBack.
 */
class ConfirmClickListener implements View.OnClickListener {
	final MakeIconActivity activity;
	ConfirmClickListener(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.goBack();
	}
}
