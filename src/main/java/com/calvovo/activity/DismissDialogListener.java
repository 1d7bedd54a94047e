/*
 * Dialog button listener that only dismisses the dialog. Its FollowActivity reference is not used
 * in onClick.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final FollowActivity activity;

    DismissDialogListener(FollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
