/*
 * Enters the makeup tool on each click, whichever view was tapped.
 */
package com.calvovo.activity;

import android.view.View;

class MakeupClickListener implements View.OnClickListener {
    final DressupActivity activity;

    MakeupClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.enterTool("makeup");
    }
}
