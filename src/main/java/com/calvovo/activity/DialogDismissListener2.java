package com.calvovo.activity;

import android.content.DialogInterface;

class DialogDismissListener2 implements DialogInterface.OnClickListener
{
	final MainActivity activity;

	DialogDismissListener2(MainActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		paramDialogInterface.dismiss();
	}
}
