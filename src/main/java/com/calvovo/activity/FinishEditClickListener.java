package com.calvovo.activity;

import android.view.View;

class FinishEditClickListener implements View.OnClickListener {
    final DressupActivity activity;

    FinishEditClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Finishing an edit leads to showIconOptions, and this listener checks no state first.
        this.activity.showIconOptions();
    }
}
