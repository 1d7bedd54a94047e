/*
 * Switches the activity to the facewarp tab on each click, whichever view was tapped.
 */
package com.calvovo.activity;

import android.view.View;

class FaceWarpToolClickListener implements View.OnClickListener {
    final DressupActivity activity;

    FaceWarpToolClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.selectTab("facewarp");
    }
}
