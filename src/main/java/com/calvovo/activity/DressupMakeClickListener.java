/*
 * Click listener that holds DressupActivity and passes every click on, whichever view fired, to
 * performAction.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * This shares performAction with DressupSaveClickListener, so both buttons act the same way.
 */
class DressupMakeClickListener implements View.OnClickListener {
    final DressupActivity activity;

    DressupMakeClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.performAction();
    }
}
