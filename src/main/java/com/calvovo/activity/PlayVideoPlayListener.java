/*
 * Starts video playback in the activity when its view is clicked.
 */
package com.calvovo.activity;

import android.view.View;

class PlayVideoPlayListener implements View.OnClickListener {
    final PlayVideoActivity activity;

    PlayVideoPlayListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playVideo();
    }
}
