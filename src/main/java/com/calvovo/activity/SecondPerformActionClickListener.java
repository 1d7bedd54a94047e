package com.calvovo.activity;

import android.view.View;

/**
 * This shares performAction with PerformActionClickListener, so both buttons act the same way.
 */
class SecondPerformActionClickListener implements View.OnClickListener {
    final DressupActivity activity;

    SecondPerformActionClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.performAction();
    }
}
