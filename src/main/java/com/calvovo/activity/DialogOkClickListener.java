/*
 * Ends edit mode through finishEditMode whichever button index arrives, the same action
 * DialogCancelClickListener takes.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class DialogOkClickListener implements DialogInterface.OnClickListener {
    final DressupActivity activity;

    DialogOkClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.activity.finishEditMode();
    }
}
