/*
 * Tapping the header preview shows the enlarged picture, which AlbumActivity.onCreate decodes only
 * for entries with a file_id; for other entries the tap does nothing.
 */
package com.calvovo.activity;

import android.view.View;

class AlbumPreviewClickListener implements View.OnClickListener {
    final AlbumActivity activity;

    AlbumPreviewClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.hasFileId) {
            // The enlarged image is shown only once hasFileId is set.
            this.activity.enlargeImage.setVisibility(View.VISIBLE);
        }
    }
}
