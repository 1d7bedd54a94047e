/*
 * Click handler that finishes NotifyActivity and then starts SplashActivity from it. finish only
 * marks the activity for closing, so it can still launch the intent.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

class NotifyOpenSplashClickListener implements View.OnClickListener {
    final NotifyActivity activity;

    NotifyOpenSplashClickListener(NotifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
    }
}
