package com.calvovo.activity;

import android.view.View;

/**
 * Any tap calls openShare on the owning AlbumActivity.
 */
class AlbumClickListener3 implements View.OnClickListener {

	final AlbumActivity activity;
	
	AlbumClickListener3(final AlbumActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.openShare();
	}

}
