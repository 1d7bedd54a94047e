/*
 * Closes EditResourceActivity through its finishWithAnimation on a tap.
 */
package com.calvovo.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final EditResourceActivity activity;

	BackClickListener(EditResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishWithAnimation();
	}
}
