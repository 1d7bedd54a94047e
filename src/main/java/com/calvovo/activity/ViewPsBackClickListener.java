package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that saves the displayed image.
 */
class ViewPsBackClickListener implements View.OnClickListener {

    final ViewPsActivity activity;

    ViewPsBackClickListener(ViewPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Saving is left to the activity.
        this.activity.saveBitmap();
    }
}
