/*
 * Confirm button handler for the request delete dialog. It dismisses the dialog first, then goes
 * through the click listener and its adapter to call deleteSelected on the hosting activity.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class MyRequestPsConfirmDialogListener implements DialogInterface.OnClickListener {
	final MyRequestPsActivity.RequestAdapter.RequestDeleteClickListener owner;

	MyRequestPsConfirmDialogListener(MyRequestPsActivity.RequestAdapter.RequestDeleteClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.owner.adapter.activity.deleteSelected();
	}
}
