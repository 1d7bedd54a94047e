/*
 * Enters the hairstyle tool on each click, whichever view was tapped.
 */
package com.calvovo.activity;

import android.view.View;

class HairstyleClickListener implements View.OnClickListener {
    final DressupActivity activity;

    HairstyleClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.enterTool("hairstyle");
    }
}
