/*
 * Back-button handler for the album screen; it holds the activity and calls exitActivity, the same
 * exit path the close button uses.
 */
package com.calvovo.activity;

import android.view.View;

class MyAlbumBackClickListener implements View.OnClickListener {
    final MyAlbumActivity activity;

    MyAlbumBackClickListener(MyAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A click only calls exitActivity(); no reload is started here.
        this.activity.exitActivity();
    }
}
