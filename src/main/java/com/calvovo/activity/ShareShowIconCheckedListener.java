/*
 * Applies the show-icon checkbox once isEnabled is set: it stores the new value, redraws the
 * images and, when the activity has no file name yet, starts its upload thread.
 */
package com.calvovo.activity;

import android.widget.CompoundButton;

class ShareShowIconCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ShareActivity activity;

    ShareShowIconCheckedListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean b) {
        if(activity.isEnabled) {
            activity.showIcon = b;
            activity.refreshImages();

            if(!activity.hasFileName) {
                activity.startUploadThread();
            }
        }
    }
}
