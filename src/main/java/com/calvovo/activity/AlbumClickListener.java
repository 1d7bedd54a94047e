package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that only closes the enlarged image in the album screen.
 */
class AlbumClickListener implements View.OnClickListener {
	final AlbumActivity activity;
	AlbumClickListener(AlbumActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		this.activity.hideEnlargeImage();
	}
}
