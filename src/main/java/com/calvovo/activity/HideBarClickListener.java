package com.calvovo.activity;

import android.view.View;

class HideBarClickListener implements View.OnClickListener {
    final DressupActivity activity;

    HideBarClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A visible subtab leaves edit mode first, and then the icon maker
        // opens in either case.
        if (this.activity.subtabView.getVisibility() == View.VISIBLE) {
            this.activity.exitEditMode();
        }
        this.activity.openIconMaker();
    }
}
