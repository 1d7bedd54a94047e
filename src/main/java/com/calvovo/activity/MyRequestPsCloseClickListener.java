/*
 * Close-button handler for the request screen; it shares exitWithAnimation with the back button,
 * so both exits look the same.
 */
package com.calvovo.activity;

import android.view.View;

class MyRequestPsCloseClickListener implements View.OnClickListener {
    final MyRequestPsActivity activity;

    MyRequestPsCloseClickListener(MyRequestPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.exitWithAnimation();
    }
}
