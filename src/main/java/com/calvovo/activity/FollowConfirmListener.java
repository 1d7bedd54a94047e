/*
 * Confirm-button listener that dismisses the dialog and then has FollowActivity send the follow
 * change.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class FollowConfirmListener implements DialogInterface.OnClickListener {
    final FollowActivity activity;

    FollowConfirmListener(FollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.requestFollowChange();
    }
}
