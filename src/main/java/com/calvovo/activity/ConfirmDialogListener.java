/*
 * Dialog click listener that deletes the current icon in DressupActivity.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final DressupActivity activity;

    ConfirmDialogListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only choice index 0, the first list item, deletes. Every other choice does nothing.
        if (which == 0) {
            activity.deleteCurrentIcon();
        }
    }
}
