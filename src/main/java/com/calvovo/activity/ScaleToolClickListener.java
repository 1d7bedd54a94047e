/*
 * Switches the activity to the scale tab on each click, whichever view was tapped.
 */
package com.calvovo.activity;

import android.view.View;

class ScaleToolClickListener implements View.OnClickListener {
    final DressupActivity activity;

    ScaleToolClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.selectTab("scale");
    }
}
