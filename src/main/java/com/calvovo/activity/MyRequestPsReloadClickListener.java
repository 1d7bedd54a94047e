package com.calvovo.activity;

import android.view.View;

class MyRequestPsReloadClickListener implements View.OnClickListener {
    final MyRequestPsActivity activity;

    MyRequestPsReloadClickListener(MyRequestPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.exitWithAnimation();
    }
}
