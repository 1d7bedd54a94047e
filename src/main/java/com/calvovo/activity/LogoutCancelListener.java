/*
 * Cancel-button handler for a dialog on the settings screen; the activity reference is stored, but
 * onClick uses only the dialog it is given.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class LogoutCancelListener implements android.content.DialogInterface.OnClickListener {

	final SettingActivity activity;
	
	LogoutCancelListener(SettingActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only closes the dialog; no other state changes.
		dialog.dismiss();
	}
	
}
