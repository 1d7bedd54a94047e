package com.calvovo.activity;

import android.content.DialogInterface;

class DismissDialogListener2 implements android.content.DialogInterface.OnClickListener {

	final SettingActivity activity;
	
	DismissDialogListener2(SettingActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only closes the dialog; no other state changes.
		dialog.dismiss();
	}
	
}
