/*
 * Enters the glass tool on each click, whichever view was tapped.
 */
package com.calvovo.activity;

import android.view.View;

class GlassClickListener implements View.OnClickListener {
    final DressupActivity activity;

    GlassClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.enterTool("glass");
    }
}
