/*
 * Closes the ViewPsActivity when its back view is clicked, leaving all the work to the activity's
 * close method.
 */
package com.calvovo.activity;

import android.view.View;

class ViewPsBackClickListener implements View.OnClickListener {

    final ViewPsActivity activity;

    ViewPsBackClickListener(ViewPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        this.activity.close();
    }
}
