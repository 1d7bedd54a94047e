package com.calvovo.activity;

import android.view.View;

class AlbumClickListener2 implements View.OnClickListener {
	
	final AlbumActivity activity;
	
	AlbumClickListener2(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Sends the click to handleBack; this listener does nothing else.
		activity.handleBack();
	}
}
