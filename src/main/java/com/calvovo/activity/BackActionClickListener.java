/*
 * Forwards every click, whatever view was tapped, to the activity's onBackAction.
 */
package com.calvovo.activity;

import android.view.View;

class BackActionClickListener implements View.OnClickListener {
    final DressupActivity activity;

    BackActionClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackAction();
    }
}
