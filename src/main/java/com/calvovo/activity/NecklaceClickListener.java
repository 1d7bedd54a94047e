/*
 * Enters the necklace tool on each click, whichever view was tapped.
 */
package com.calvovo.activity;

import android.view.View;

class NecklaceClickListener implements View.OnClickListener {
    final DressupActivity activity;

    NecklaceClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.enterTool("necklace");
    }
}
