/*
 * Holds the SpecialActivity it was made for. Every tap, repeated taps included, goes to
 * closeActivity with nothing done first.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that closes the special activity.
 */
class SpecialBackClickListener implements View.OnClickListener {

    final SpecialActivity activity;

    SpecialBackClickListener(SpecialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Closing is delegated to the activity.
        this.activity.closeActivity();
    }
}
