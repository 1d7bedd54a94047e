/*
 * Runnable that sets DressupActivity's tip text view to GONE, which also frees the space it took
 * in the layout.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Hides the makeup tip once the makeup has started.
 */
class HideTipRunnable implements Runnable {
    final DressupActivity activity;
    HideTipRunnable(DressupActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        this.activity.tipTextView.setVisibility(View.GONE);
    }
}
