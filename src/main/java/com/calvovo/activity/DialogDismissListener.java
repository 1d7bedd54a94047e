/*
 * Cancel button handler; it dismisses the dialog and changes nothing on the dressup screen.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

/**
 * 提示框取消的事件监听器
 *
 */
class DialogDismissListener implements DialogInterface.OnClickListener
{

    final DressupActivity activity;

    DialogDismissListener(DressupActivity dressupactivity)
    {
        super();
        activity = dressupactivity;
    }

    public void onClick(DialogInterface dialogInterface, int id)
    {
    	dialogInterface.dismiss();
    }

}
