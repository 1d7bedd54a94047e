/*
 * Each instance is bound to one index into the activity's flowSteps, and a click enters the tool
 * named at that index.
 */
package com.calvovo.activity;

import android.view.View;

class IndexedToolClickListener implements View.OnClickListener {
    final DressupActivity activity;
    private final int stepIndex;

    IndexedToolClickListener(DressupActivity activity, int i) {
        this.activity = activity;
        this.stepIndex = i;
    }

    @Override
    public final void onClick(View v) {
        // flowSteps is read at click time, so later changes to it take effect; an index outside
        // the array throws.
        this.activity.enterTool(this.activity.flowSteps[this.stepIndex]);
    }
}
