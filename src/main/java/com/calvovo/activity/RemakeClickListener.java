/*
 * Each click calls startRemake, the same call SecondRemakeClickListener makes.
 */
package com.calvovo.activity;

import android.view.View;

class RemakeClickListener implements View.OnClickListener {
    final DressupActivity activity;

    RemakeClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startRemake();
    }
}
