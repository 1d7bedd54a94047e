/*
 * Sends taps on the header's share button to AlbumActivity.openShare, which starts ShareActivity
 * with the entry's fields.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Any tap calls openShare on the owning AlbumActivity.
 */
class AlbumShareClickListener implements View.OnClickListener {

	final AlbumActivity activity;
	
	AlbumShareClickListener(final AlbumActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.openShare();
	}

}
