/*
 * Back button of SelectResourceActivity. It makes the same closeWithAnimation call as
 * SelectLibraryListener.
 */
package com.calvovo.activity;

import android.view.View;

class SelectBackListener implements View.OnClickListener {
	final SelectResourceActivity activity;

	SelectBackListener(SelectResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.closeWithAnimation();
	}
}
