/*
 * Back button handler holding FollowActivity; the clicked view is not looked at.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler whose only action is finishPage; nothing is retried here.
 */
class FollowBackClickListener implements View.OnClickListener {
    final FollowActivity activity;

    FollowBackClickListener(FollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        this.activity.finishPage();
    }
}
