/*
 * When playback ends, swaps the video view back out for the thumbnail and play button.
 */
package com.calvovo.activity;

import android.media.MediaPlayer;
import android.view.View;

class PlayVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlayVideoActivity activity;

    PlayVideoCompletionListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void
            onCompletion(MediaPlayer arg0) {

        activity.thumbView.setVisibility(View.VISIBLE);
        activity.playButton.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the hidden video view takes no layout space.
        activity.videoView.setVisibility(View.GONE);

    }
}
