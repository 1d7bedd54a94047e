/*
 * Click handler of SelectResourceActivity that passes every tap straight to selectFromLibrary. It
 * keeps no state of its own.
 */
package com.calvovo.activity;

import android.view.View;

// Picks the photo from the gallery.
class SelectConfirmListener implements View.OnClickListener {
	final SelectResourceActivity activity;

	SelectConfirmListener(SelectResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectFromLibrary();
	}
}
