/*
 * Upload-button handler for the my-photo screen; like the create button, it only calls
 * showPhotoSourceDialog, so both buttons start the same flow.
 */
package com.calvovo.activity;

import android.view.View;

class MyPhotoUploadClickListener implements View.OnClickListener {
    final MyPhotoActivity activity;

    MyPhotoUploadClickListener(MyPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A click only calls showPhotoSourceDialog(); nothing is deleted here.
        this.activity.showPhotoSourceDialog();
    }
}
