/*
 * Switches the activity to the matting tab on each click, whichever view was tapped.
 */
package com.calvovo.activity;

import android.view.View;

class MattingToolClickListener implements View.OnClickListener {
    final DressupActivity activity;

    MattingToolClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.selectTab("matting");
    }
}
