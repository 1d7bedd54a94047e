/*
 * Holds its ShareActivity and adds no checks of its own, so every tap, repeated taps included,
 * reaches exportImage.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that runs exportImage on the share page.
 */
class ShareExportClickListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareExportClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.exportImage();
    }
}
