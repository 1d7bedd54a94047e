/*
 * Confirm button handler for the photo delete dialog. It dismisses the dialog first, then goes
 * through the click listener and its adapter to call deleteSelected on the hosting activity.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class MyPhotoDeleteConfirmListener implements DialogInterface.OnClickListener {
	final MyPhotoActivity.PhotoAdapter.DeleteClickListener owner;

	MyPhotoDeleteConfirmListener(MyPhotoActivity.PhotoAdapter.DeleteClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.adapter.activity.deleteSelected();
	}
}
