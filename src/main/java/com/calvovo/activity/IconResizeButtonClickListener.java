/*
 * Enters the iconresize tool on every click, unlike IconResizeClickListener, which checks the
 * current tool first.
 */
package com.calvovo.activity;

import android.view.View;

class IconResizeButtonClickListener implements View.OnClickListener {
    final DressupActivity activity;

    IconResizeButtonClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.enterTool("iconresize");
    }
}
