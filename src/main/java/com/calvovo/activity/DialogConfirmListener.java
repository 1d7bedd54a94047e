/*
 * Confirm button of the submit dialog. It closes the dialog first, then starts the share task on
 * the dressup screen.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

/**
 * 提交提示框确认按钮的事件监听器
 *
 */
class DialogConfirmListener implements DialogInterface.OnClickListener
{

    final DressupActivity activity;

    DialogConfirmListener(DressupActivity dressupactivity)
    {
        super();
        activity = dressupactivity;
    }

    public void onClick(DialogInterface dialogInterface, int id)
    {
    	dialogInterface.dismiss();
    	activity.startShareTask();
    }

}
