/*
 * Sets matting mode 1 on any view click, the same call DialogModeClickListener makes from a
 * dialog.
 */
package com.calvovo.activity;

import android.view.View;

class SecondaryModeClickListener implements View.OnClickListener {
    final DressupActivity activity;

    SecondaryModeClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.setMattingMode(1);
    }
}
