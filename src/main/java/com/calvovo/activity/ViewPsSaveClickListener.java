/*
 * Holds its ViewPsActivity and adds nothing to the click, so two quick taps call saveBitmap twice.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that saves the displayed image.
 */
class ViewPsSaveClickListener implements View.OnClickListener {

    final ViewPsActivity activity;

    ViewPsSaveClickListener(ViewPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Saving is left to the activity.
        this.activity.saveBitmap();
    }
}
