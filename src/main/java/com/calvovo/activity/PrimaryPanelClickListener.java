/*
 * Switches to subtab 0 on any click; SecondaryPanelClickListener does the same for subtab 1.
 */
package com.calvovo.activity;

import android.view.View;

class PrimaryPanelClickListener implements View.OnClickListener {
    final DressupActivity activity;

    PrimaryPanelClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.switchSubTab(0);
    }
}
