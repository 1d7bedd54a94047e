/*
 * Back-button handler for the resource search screen; the exit is left to closeWithAnimation.
 */
package com.calvovo.activity;

import android.view.View;

class SearchBackListener implements View.OnClickListener {
	final SearchResourceActivity activity;

	SearchBackListener(SearchResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.closeWithAnimation();
	}
}
