/*
 * Player prepared listener whose callback does nothing, so preparation triggers no extra step.
 */
package com.calvovo.activity;

import android.media.MediaPlayer;

class PlayVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final PlayVideoActivity activity;

    PlayVideoPreparedListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {}
}
