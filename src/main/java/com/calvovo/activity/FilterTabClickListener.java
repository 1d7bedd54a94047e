/*
 * Click listener that switches EditResourceActivity to its tab keyed "filter" on any click.
 */
package com.calvovo.activity;

import android.view.View;

class FilterTabClickListener implements View.OnClickListener {
	final EditResourceActivity activity;

	FilterTabClickListener(EditResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.switchTab("filter");
	}
}
