package com.calvovo.activity;

import com.calvovo.view.EnlargeImageView;

class ViewPsZoomListener implements EnlargeImageView.OnZoomListener {

    final ViewPsActivity activity;

    ViewPsZoomListener(ViewPsActivity activity) {
        this.activity = activity;
    }

    // Hides the bars while zoomed in and shows them again once zoomed out.
    @Override
    public void onZoomChanged() {
        // Visibility 4 is INVISIBLE and 0 is VISIBLE.
        int i = 0;
        boolean zoomed = this.activity.enlargeImageView.isZoomed();
        if (zoomed) {
            this.activity.backButton.setVisibility(4);
            this.activity.tabBar.setVisibility(4);
            // The flag marks hidden bars, so the restore branch runs once per zoom-out.
            this.activity.barsHidden = true;
        } else if (this.activity.barsHidden) {
            // On this branch zoomed is false, so both views become visible.
            this.activity.backButton.setVisibility(zoomed ? 4 : 0);
            if (zoomed) {
                i = 4;
            }
            this.activity.tabBar.setVisibility(i);
            this.activity.barsHidden = false;
        }
    }
}
