/*
 * Holds its ViewPhotoActivity and adds nothing to the click, so two quick taps call saveBitmap
 * twice.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that saves the displayed photo.
 */
class ViewPhotoSaveClickListener implements View.OnClickListener {

    final ViewPhotoActivity activity;

    ViewPhotoSaveClickListener(ViewPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Saving the current bitmap is left to the activity.
        this.activity.saveBitmap();
    }
}
