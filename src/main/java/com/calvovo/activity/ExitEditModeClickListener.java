package com.calvovo.activity;

import android.view.View;

/**
 * HideBarClickListener calls the same exitEditMode before it opens the icon maker.
 */
class ExitEditModeClickListener implements View.OnClickListener {
    final DressupActivity activity;

    ExitEditModeClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.exitEditMode();
    }
}
