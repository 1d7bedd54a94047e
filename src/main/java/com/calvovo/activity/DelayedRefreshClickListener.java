/*
 * Shows loading at once, then after 300 ms runs DelayedRefreshRunnable, which restores the first
 * face position and rebuilds the face image.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.view.View;

class DelayedRefreshClickListener implements View.OnClickListener {
    final DressupActivity activity;

    DelayedRefreshClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showLoading();
        // The no-argument Handler binds to the clicking thread's looper, so the runnable runs
        // there.
        new Handler().postDelayed(new DelayedRefreshRunnable(this), 300);
    }
}
