/*
 * Negative button of the favourite delete dialog: it only dismisses the dialog, so nothing is
 * deleted.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
	final MyFavActivity.FavAdapter.FavDeleteListener listener;

	CancelDeleteListener(MyFavActivity.FavAdapter.FavDeleteListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
