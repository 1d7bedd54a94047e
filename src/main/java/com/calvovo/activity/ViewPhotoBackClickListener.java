package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that saves the displayed photo.
 */
class ViewPhotoBackClickListener implements View.OnClickListener {

    final ViewPhotoActivity activity;

    ViewPhotoBackClickListener(ViewPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Saving the current bitmap is left to the activity.
        this.activity.saveBitmap();
    }
}
