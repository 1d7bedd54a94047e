package com.calvovo.activity;

import android.view.View;

class MyRequestPsRetryClickListener implements View.OnClickListener {
    final MyRequestPsActivity activity;

    MyRequestPsRetryClickListener(MyRequestPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.exitWithAnimation();
    }
}
