/*
 * Ends edit mode through finishEditMode whichever button index arrives, the same action
 * DialogOkClickListener takes.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class DialogCancelClickListener implements DialogInterface.OnClickListener {
    final DressupActivity activity;

    DialogCancelClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.activity.finishEditMode();
    }
}
