/*
 * Closes the ViewPhotoActivity when its back view is clicked, leaving all the work to the
 * activity's close method.
 */
package com.calvovo.activity;

import android.view.View;

class ViewPhotoBackClickListener implements View.OnClickListener {

    final ViewPhotoActivity activity;

    ViewPhotoBackClickListener(ViewPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        this.activity.close();
    }
}
