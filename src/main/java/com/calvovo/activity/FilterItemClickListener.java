/*
 * Click listener for one filter item in EditResourceActivity: it stores that item's index in
 * selectedFilterIndex, then calls selectFilter.
 */
package com.calvovo.activity;

import android.view.View;

class FilterItemClickListener implements View.OnClickListener {
	final EditResourceActivity activity;
	private final int index;

	FilterItemClickListener(EditResourceActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		activity.selectedFilterIndex = index;
		activity.selectFilter();
	}
}
