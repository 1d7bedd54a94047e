/*
 * Sets the activity to matting mode 1 whichever dialog button index arrives, the same call
 * SecondaryModeClickListener makes.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class DialogModeClickListener implements DialogInterface.OnClickListener {
    final DressupActivity activity;

    DialogModeClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.activity.setMattingMode(1);
    }
}
