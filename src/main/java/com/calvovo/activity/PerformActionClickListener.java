package com.calvovo.activity;

import android.view.View;

/**
 * This shares performAction with SecondPerformActionClickListener, so both buttons act the same
 * way.
 */
class PerformActionClickListener implements View.OnClickListener {
    final DressupActivity activity;

    PerformActionClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.performAction();
    }
}
