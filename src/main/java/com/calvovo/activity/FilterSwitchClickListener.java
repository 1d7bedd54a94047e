/*
 * Click listener that, on any click, passes DressupActivity the fixed tab number 0.
 */
package com.calvovo.activity;

import android.view.View;

class FilterSwitchClickListener implements View.OnClickListener {
    final DressupActivity activity;

    FilterSwitchClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Selects skin filter tab 0, while SkinSwitchClickListener selects tab 1.
        this.activity.updateSkinFilterTabs(0);
    }
}
