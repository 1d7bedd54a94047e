/*
 * Click handler of SelectResourceActivity that makes the same closeWithAnimation call as
 * SelectBackListener, so both buttons leave the screen alike.
 */
package com.calvovo.activity;

import android.view.View;

// Choosing from the resource centre means going back to it: the screen closes without a result.
class SelectLibraryListener implements View.OnClickListener {
	final SelectResourceActivity activity;

	SelectLibraryListener(SelectResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.closeWithAnimation();
	}
}
