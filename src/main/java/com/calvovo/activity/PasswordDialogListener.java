/*
 * When the dialog button is pressed, reads the three password fields and passes their text to
 * activity.changePassword.
 */
package com.calvovo.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class PasswordDialogListener implements android.content.DialogInterface.OnClickListener {

	final SettingActivity activity;
	private final EditText oldPassword;
	private final EditText newPassword;
	private final EditText confirmPassword;
	
	PasswordDialogListener(SettingActivity activity, EditText oldPassword, EditText newPassword, EditText confirmPassword) {
		super();
		this.activity = activity;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.confirmPassword = confirmPassword;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String oldPwd = oldPassword.getText().toString();
		String newPwd = newPassword.getText().toString();
		String confirmPwd = confirmPassword.getText().toString();
		// Arguments go in the order old, new, confirm. Empty or mismatched entries are not
		// filtered here and reach changePassword unchanged.
		activity.changePassword(oldPwd, newPwd, confirmPwd);
	}
}
