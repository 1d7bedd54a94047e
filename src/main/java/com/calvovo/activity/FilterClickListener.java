/*
 * Enters the filter tool on each click, whichever view was tapped.
 */
package com.calvovo.activity;

import android.view.View;

class FilterClickListener implements View.OnClickListener {
    final DressupActivity activity;

    FilterClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.enterTool("filter");
    }
}
