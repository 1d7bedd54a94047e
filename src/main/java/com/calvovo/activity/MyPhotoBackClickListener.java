/*
 * Back-button handler for the my-photo screen that leaves through exitWithAnimation and holds no
 * state beyond the activity reference.
 */
package com.calvovo.activity;

import android.view.View;

class MyPhotoBackClickListener implements View.OnClickListener {
    final MyPhotoActivity activity;

    MyPhotoBackClickListener(MyPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A click only calls exitWithAnimation(); nothing is submitted here.
        this.activity.exitWithAnimation();
    }
}
