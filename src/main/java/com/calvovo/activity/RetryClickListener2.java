package com.calvovo.activity;

import android.view.View;

/**
 * Retry button: calls hidePreview.
 */
class RetryClickListener2 implements View.OnClickListener {
	final MakeIconActivity activity;
	RetryClickListener2(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.hidePreview();
	}
}
