package com.calvovo.activity;

class ShowResultRunnable implements Runnable {
    final DressupActivity activity;

    ShowResultRunnable(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The paint view is prepared before the matting view is made visible (0 is View.VISIBLE).
        this.activity.preparePaintView();
        this.activity.mattingView.setVisibility(0);
        this.activity.hideLoading();
    }
}
