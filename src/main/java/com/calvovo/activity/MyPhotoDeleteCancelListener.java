/*
 * Cancel button handler for the photo delete confirmation dialog; it only dismisses the dialog, so
 * nothing is deleted.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class MyPhotoDeleteCancelListener implements DialogInterface.OnClickListener {
	final MyPhotoActivity.PhotoAdapter.DeleteClickListener owner;

	MyPhotoDeleteCancelListener(MyPhotoActivity.PhotoAdapter.DeleteClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
