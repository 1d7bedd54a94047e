/*
 * Handles a confirmation dialog's button by dismissing the dialog and then calling finishAll on
 * the shared SysApplication instance, whichever button index is passed.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

import com.calvovo.util.SysApplication;

class ExitConfirmListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;

	ExitConfirmListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		dialogInterface.dismiss();
		SysApplication.getInstance().finishAll();
	}
}
