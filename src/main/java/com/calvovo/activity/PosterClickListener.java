/*
 * Enters the poster tool on each click, whichever view was tapped.
 */
package com.calvovo.activity;

import android.view.View;

class PosterClickListener implements View.OnClickListener {
    final DressupActivity activity;

    PosterClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.enterTool("poster");
    }
}
