/*
 * Click handler of EditResourceActivity that forwards every tap to toggleCurrentTab and keeps no
 * state.
 */
package com.calvovo.activity;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
	final EditResourceActivity activity;

	ToggleClickListener(EditResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleCurrentTab();
	}
}
