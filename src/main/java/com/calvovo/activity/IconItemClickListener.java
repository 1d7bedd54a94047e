/*
 * Click listener for one icon item in DressupActivity, holding that item's index from
 * construction.
 */
package com.calvovo.activity;

import android.view.View;

class IconItemClickListener implements View.OnClickListener {
    final DressupActivity activity;
    private final int index;

    IconItemClickListener(DressupActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while loading is shown or a preview is ready; otherwise iconIndex is
        // set before onIconSelected.
        if(activity.loadingImageView.getVisibility() == View.GONE){
            if(!activity.previewReady){
                activity.iconIndex = index;
                activity.onIconSelected();
            }
        }
    }
}
