package com.calvovo.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class NicknameDialogConfirmListener implements android.content.DialogInterface.OnClickListener {

	final SettingActivity activity;
	private final EditText editText;
	
	NicknameDialogConfirmListener(SettingActivity activity, EditText editText) {
		super();
		this.activity = activity;
		this.editText = editText;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Takes the typed text as is, empty included, and sets newNickname before updateNickname
		// runs.
		activity.newNickname = editText.getText().toString();
		activity.updateNickname();
	}
	
}
