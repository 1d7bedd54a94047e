/*
 * Each click calls startRemake, the same call RemakeClickListener makes.
 */
package com.calvovo.activity;

import android.view.View;

class SecondRemakeClickListener implements View.OnClickListener {
    final DressupActivity activity;

    SecondRemakeClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.startRemake();
    }
}
