/*
 * Closes the album activity's progress dialog and then calls openDressup for every message it
 * receives; the message's content is never read.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

class AlbumLoadHandler extends Handler {
	final AlbumActivity activity;

	AlbumLoadHandler(final AlbumActivity albumActivity) {
		super();
		this.activity = albumActivity;
	}

	@Override
	public void handleMessage(final Message message) {
		super.handleMessage(message);
		this.activity.progressDialog.dismiss();
		this.activity.openDressup();
	}
}
