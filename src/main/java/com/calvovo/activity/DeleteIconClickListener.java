/*
 * Bound to DressupActivity's delete-icon button in bindListeners; showIconOptions opens a 删除/取消
 * list dialog.
 */
package com.calvovo.activity;

import android.view.View;

class DeleteIconClickListener implements View.OnClickListener {
    final DressupActivity activity;

    DeleteIconClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Deleting the icon is asked first in showIconOptions, and this listener checks no state first.
        this.activity.showIconOptions();
    }
}
