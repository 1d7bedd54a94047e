/*
 * Runnable that hides DressupActivity's comparison image. It reaches the activity through the
 * CompareTouchListener it was built with.
 */
package com.calvovo.activity;

import android.view.View;

class HideViewRunnable implements Runnable {
    final DressupActivity.CompareTouchListener activity;

    HideViewRunnable(DressupActivity.CompareTouchListener activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.activity.compImageView.setVisibility(View.GONE);
    }
}
