/*
 * Holds its ShareActivity and adds no checks of its own, so every tap, repeated taps included,
 * reaches openMyAlbum.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that runs openMyAlbum on the share page.
 */
class ShareOpenAlbumsClickListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareOpenAlbumsClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openMyAlbum();
    }
}
