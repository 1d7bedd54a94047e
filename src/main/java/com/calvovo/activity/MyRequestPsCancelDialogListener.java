/*
 * Cancel button handler for the request delete confirmation dialog; it only dismisses the dialog,
 * so no request is deleted.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class MyRequestPsCancelDialogListener implements DialogInterface.OnClickListener {
	final MyRequestPsActivity.RequestAdapter.RequestDeleteClickListener owner;

	MyRequestPsCancelDialogListener(MyRequestPsActivity.RequestAdapter.RequestDeleteClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
