/*
 * Dialog-button listener that takes the text typed into the given EditText when the button is
 * clicked and passes it to loginActivity.findPassword; the button index is ignored.
 */
package com.calvovo.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class TextInputConfirmListener implements DialogInterface.OnClickListener
{
	final LoginActivity loginActivity;
	private final EditText mEditText;

	TextInputConfirmListener(LoginActivity loginActivity, EditText editText)
	{
		this.loginActivity = loginActivity;
		this.mEditText = editText;
	}
	@Override
	public void onClick(DialogInterface arg, int which) {
		// The text is read at click time, so whatever the user typed last is sent.
		loginActivity.findPassword(mEditText.getText().toString());
	}
}
