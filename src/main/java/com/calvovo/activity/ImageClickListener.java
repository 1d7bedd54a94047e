/*
 * Click listener that calls toggleHeader on EditResourceActivity each time the view is clicked.
 */
package com.calvovo.activity;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
	final EditResourceActivity activity;

	ImageClickListener(EditResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleHeader();
	}
}
