/*
 * Click listener for one hair item in DressupActivity, holding that item's index from construction
 * and passing it on through hairIndex.
 */
package com.calvovo.activity;

import android.view.View;

class HairItemClickListener implements View.OnClickListener {
    final DressupActivity activity;
    private final int index;

    HairItemClickListener(DressupActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // hairIndex is set before onHairSelected is called, so the call sees the tapped item.
        activity.hairIndex = index;
        activity.onHairSelected();
    }
}
