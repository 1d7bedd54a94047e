package com.calvovo.activity;

import android.view.View;

class ShowResultRunnable implements Runnable {
    final DressupActivity activity;

    ShowResultRunnable(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The paint view is prepared before the matting view is made visible.
        this.activity.preparePaintView();
        this.activity.mattingView.setVisibility(View.VISIBLE);
        this.activity.hideLoading();
    }
}
