/*
 * Click listener that holds DressupActivity and calls openHairStyles on every click, whichever
 * view fired.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * The first item of the hair list opens the whole hair style catalogue.
 */
class HairMoreClickListener implements View.OnClickListener {
    final DressupActivity activity;
    HairMoreClickListener(DressupActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        this.activity.openHairStyles();
    }
}
