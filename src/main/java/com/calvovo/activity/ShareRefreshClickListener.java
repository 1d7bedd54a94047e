package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that runs openMyAlbum on the share page.
 */
class ShareRefreshClickListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareRefreshClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openMyAlbum();
    }
}
