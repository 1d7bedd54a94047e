/*
 * Enters the iconresize tool only when the icon tool is current or inFaceEdit is set; any other
 * click does nothing.
 */
package com.calvovo.activity;

import android.view.View;

class IconResizeClickListener implements View.OnClickListener {
    final DressupActivity activity;

    IconResizeClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // currentTool must not be null, or equals throws NullPointerException.
        if (this.activity.currentTool.equals("icon") || this.activity.inFaceEdit) {
            this.activity.enterTool("iconresize");
        }
    }
}
