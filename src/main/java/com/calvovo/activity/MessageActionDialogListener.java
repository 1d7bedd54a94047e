/*
 * Forwards the chosen dialog item index to the fragment's sendMessageAction, reaching the fragment
 * through the DeleteDialogListener it holds.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class MessageActionDialogListener implements DialogInterface.OnClickListener {
	final MessageFragment.DeleteDialogListener owner;
	MessageActionDialogListener(MessageFragment.DeleteDialogListener owner){
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.fragment.sendMessageAction(which);
	}
}
