/*
 * Tapping the enlarged picture hides it through AlbumActivity.hideEnlargeImage, leaving the header
 * and list in view.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that only closes the enlarged image in the album screen.
 */
class AlbumCloseEnlargeClickListener implements View.OnClickListener {
	final AlbumActivity activity;
	AlbumCloseEnlargeClickListener(AlbumActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		this.activity.hideEnlargeImage();
	}
}
