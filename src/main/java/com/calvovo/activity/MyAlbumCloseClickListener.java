/*
 * Close-button handler for the album screen; it leaves through the same exitActivity call as the
 * back button, so both exits behave alike.
 */
package com.calvovo.activity;

import android.view.View;

class MyAlbumCloseClickListener implements View.OnClickListener {
    final MyAlbumActivity activity;

    MyAlbumCloseClickListener(MyAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A click only calls exitActivity(); no retry request is started here.
        this.activity.exitActivity();
    }
}
