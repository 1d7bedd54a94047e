/*
 * Sends clicks on its view to the request activity's goBack.
 */
package com.calvovo.activity;

import android.view.View;

class RequestPsBackListener implements View.OnClickListener {
    final RequestPsActivity activity;

    RequestPsBackListener(RequestPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goBack();
    }
}
