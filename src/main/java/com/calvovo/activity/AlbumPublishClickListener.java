/*
 * Forwards a tap on the album screen's publish view to AlbumActivity.fetchWithLoading, using the
 * activity it was built with.
 */
package com.calvovo.activity;

import android.view.View;

class AlbumPublishClickListener implements View.OnClickListener {
    final AlbumActivity activity;

    AlbumPublishClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.fetchWithLoading();
    }
}
