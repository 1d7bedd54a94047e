/*
 * Back-button handler for the request screen; it leaves through exitWithAnimation, just as the
 * close button does.
 */
package com.calvovo.activity;

import android.view.View;

class MyRequestPsBackClickListener implements View.OnClickListener {
    final MyRequestPsActivity activity;

    MyRequestPsBackClickListener(MyRequestPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.exitWithAnimation();
    }
}
