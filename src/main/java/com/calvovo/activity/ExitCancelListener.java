/*
 * Dialog button handler that only dismisses the dialog it was clicked in, whichever button was
 * pressed.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;

	ExitCancelListener(MainActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		paramDialogInterface.dismiss();
	}
}
