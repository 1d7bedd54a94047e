/*
 * Click listener that holds DressupActivity and passes every click on, whichever view fired, to
 * performAction.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * This shares performAction with DressupMakeClickListener, so both buttons act the same
 * way.
 */
class DressupSaveClickListener implements View.OnClickListener {
    final DressupActivity activity;

    DressupSaveClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.performAction();
    }
}
