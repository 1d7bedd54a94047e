/*
 * Forwards clicks on its view to the request activity's submitRequest.
 */
package com.calvovo.activity;

import android.view.View;

class RequestPsSubmitListener implements View.OnClickListener {
    final RequestPsActivity activity;

    RequestPsSubmitListener(RequestPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitRequest();
    }
}
