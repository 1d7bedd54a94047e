/*
 * Click handler for one nav bar entry; the index is fixed at construction and forwarded to
 * SearchResourceActivity.callOpenNavItem.
 */
package com.calvovo.activity;

import android.view.View;

class NavItemListener implements View.OnClickListener {
	final SearchResourceActivity activity;
	private final int index;

	NavItemListener(SearchResourceActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		SearchResourceActivity.callOpenNavItem(activity, index);
	}
}
