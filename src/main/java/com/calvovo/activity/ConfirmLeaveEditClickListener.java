/*
 * Calls the activity's confirmLeaveEdit on any click, without looking at the clicked view.
 */
package com.calvovo.activity;

import android.view.View;

class ConfirmLeaveEditClickListener implements View.OnClickListener {
    final DressupActivity activity;

    ConfirmLeaveEditClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.confirmLeaveEdit();
    }
}
