/*
 * Save button handler that shows the loading indicator before calling saveImage; SaveHandler hides
 * it again when the result arrives.
 */
package com.calvovo.activity;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
	final EditResourceActivity activity;

	SaveClickListener(EditResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showLoading();
		activity.saveImage();
	}
}
