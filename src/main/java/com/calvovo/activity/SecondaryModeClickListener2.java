package com.calvovo.activity;

import android.view.View;

class SecondaryModeClickListener2 implements View.OnClickListener {
    final DressupActivity activity;

    SecondaryModeClickListener2(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Selects skin filter tab 1, while PrimaryModeClickListener selects tab 0.
        this.activity.updateSkinFilterTabs(1);
    }
}
