/*
 * Back-button handler for the video player; every click goes straight to finishWithAnimation, with
 * no check of playback state.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that finishes the activity through finishWithAnimation().
 */
class PlayVideoBackListener implements View.OnClickListener {
    final PlayVideoActivity activity;

    PlayVideoBackListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithAnimation();
    }
}
