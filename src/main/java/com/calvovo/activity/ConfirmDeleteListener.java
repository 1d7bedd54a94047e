/*
 * Positive button of the favourite delete dialog.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final MyFavActivity.FavAdapter.FavDeleteListener listener;

	ConfirmDeleteListener(MyFavActivity.FavAdapter.FavDeleteListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reaches the activity through the FavDeleteListener's owner field and calls
		// startDeleteTask.
		listener.owner.startDeleteTask();
	}
}
