/*
 * Click handler for the skin tab of DressupActivity. It keeps no state, so repeated taps select
 * the same tab again.
 */
package com.calvovo.activity;

import android.view.View;

class SkinSwitchClickListener implements View.OnClickListener {
    final DressupActivity activity;

    SkinSwitchClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Selects skin filter tab 1, while FilterSwitchClickListener selects tab 0.
        this.activity.updateSkinFilterTabs(1);
    }
}
