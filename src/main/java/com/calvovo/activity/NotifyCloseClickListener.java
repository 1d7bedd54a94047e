/*
 * Click handler that finishes the hosting NotifyActivity.
 */
package com.calvovo.activity;

import android.view.View;

class NotifyCloseClickListener implements View.OnClickListener {
	final NotifyActivity activity;

	NotifyCloseClickListener(NotifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
