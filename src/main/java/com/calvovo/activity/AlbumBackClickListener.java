/*
 * Routes the back button's click to AlbumActivity.handleBack, which closes the enlarged image
 * first or else leaves the screen.
 */
package com.calvovo.activity;

import android.view.View;

class AlbumBackClickListener implements View.OnClickListener {
	
	final AlbumActivity activity;
	
	AlbumBackClickListener(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Sends the click to handleBack; this listener does nothing else.
		activity.handleBack();
	}
}
