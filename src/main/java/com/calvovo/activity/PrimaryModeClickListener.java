package com.calvovo.activity;

import android.view.View;

class PrimaryModeClickListener implements View.OnClickListener {
    final DressupActivity activity;

    PrimaryModeClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Selects skin filter tab 0, while SecondaryModeClickListener2 selects tab 1.
        this.activity.updateSkinFilterTabs(0);
    }
}
