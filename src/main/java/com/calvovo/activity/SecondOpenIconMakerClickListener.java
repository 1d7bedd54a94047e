/*
 * Opens the icon maker on each click, the same call OpenIconMakerClickListener makes.
 */
package com.calvovo.activity;

import android.view.View;

class SecondOpenIconMakerClickListener implements View.OnClickListener {
    final DressupActivity activity;

    SecondOpenIconMakerClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openIconMaker();
    }
}
