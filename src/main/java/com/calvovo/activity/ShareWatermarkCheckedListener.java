/*
 * Listens to the watermark switch of ShareActivity. Once the activity is enabled, it stores the
 * checked state and redraws the images.
 */
package com.calvovo.activity;

import android.widget.CompoundButton;

class ShareWatermarkCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ShareActivity activity;

    ShareWatermarkCheckedListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean b) {
        // Ignored until isEnabled is set, so changes before initialisation neither store the value
        // nor redraw.
        if(activity.isEnabled) {
            // The field is written before refreshImages so that the redraw already uses the new
            // choice.
            activity.showWatermark = b;
            activity.refreshImages();
        }
    }
}
