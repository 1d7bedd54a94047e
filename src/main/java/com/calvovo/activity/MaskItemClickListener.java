/*
 * Per-item click handler for the mask list: each instance carries one fixed index, which is stored
 * in maskIndex before onMaskSelected is called, so the index is already set when that method runs.
 */
package com.calvovo.activity;

import android.view.View;

class MaskItemClickListener implements View.OnClickListener {
    final DressupActivity activity;
    private final int index;

    MaskItemClickListener(DressupActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Ignored while the loading view is visible; INVISIBLE or GONE both allow selection.
        if(activity.loadingImageView.getVisibility() != View.VISIBLE) {
            activity.maskIndex = index;
            activity.onMaskSelected();
        }
    }
}
