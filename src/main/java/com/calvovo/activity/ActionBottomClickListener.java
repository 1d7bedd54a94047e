/*
 * Forwards every click to the activity's resetToolbar, whichever view was tapped.
 */
package com.calvovo.activity;

import android.view.View;

class ActionBottomClickListener implements View.OnClickListener {
    final DressupActivity activity;

    ActionBottomClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.resetToolbar();
    }
}
