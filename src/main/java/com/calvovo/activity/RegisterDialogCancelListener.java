/*
 * Dialog button listener that calls showAvatarChooser on the register activity; the button index
 * is ignored.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class RegisterDialogCancelListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    RegisterDialogCancelListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.showAvatarChooser();
    }
}
