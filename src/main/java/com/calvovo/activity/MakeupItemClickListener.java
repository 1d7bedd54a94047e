/*
 * One instance is made per makeup item, each holding that item's index. A click writes the index
 * into the shared makeupIndex field, so the activity's state names the chosen item before the two
 * calls that follow.
 */
package com.calvovo.activity;

import android.view.View;

class MakeupItemClickListener implements View.OnClickListener {
    final DressupActivity activity;
    private final int index;

    MakeupItemClickListener(DressupActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Ignored while loading is visible; the index is stored and the selection refreshed before
        // makeup is applied.
        if(activity.loadingImageView.getVisibility() != View.VISIBLE){
            activity.makeupIndex = index;
            activity.refreshMakeupSelection();
            activity.applyMakeup();
        }
    }
}
