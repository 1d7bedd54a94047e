/*
 * Each click calls the activity's startFetchTask, whichever view was tapped.
 */
package com.calvovo.activity;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final DressupActivity activity;

    RefreshClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startFetchTask();
    }
}
