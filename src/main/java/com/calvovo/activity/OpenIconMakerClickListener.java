/*
 * Opens the icon maker on each click, the same call SecondOpenIconMakerClickListener makes.
 */
package com.calvovo.activity;

import android.view.View;

class OpenIconMakerClickListener implements View.OnClickListener {
    final DressupActivity activity;

    OpenIconMakerClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openIconMaker();
    }
}
