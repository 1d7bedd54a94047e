/*
 * Switches to subtab 1 on any click; PrimaryPanelClickListener does the same for subtab 0.
 */
package com.calvovo.activity;

import android.view.View;

class SecondaryPanelClickListener implements View.OnClickListener {
    final DressupActivity activity;

    SecondaryPanelClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.switchSubTab(1);
    }
}
