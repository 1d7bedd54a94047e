/*
 * Dialog button listener that calls submitRegistration on the register activity; the button index
 * is ignored.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class RegisterDialogOkListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    RegisterDialogOkListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.submitRegistration();
    }
}
