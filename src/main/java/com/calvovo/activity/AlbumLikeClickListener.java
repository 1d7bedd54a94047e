/*
 * A tap on the like button starts a new LikeRequestThread with the AlbumActivity; each tap starts
 * its own thread.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Sends a like for the album shown.
 */
class AlbumLikeClickListener implements View.OnClickListener {
	final AlbumActivity activity;
	AlbumLikeClickListener(AlbumActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		new LikeRequestThread(activity).start();
	}
}
