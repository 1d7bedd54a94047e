package com.calvovo.activity;

import android.view.View;

import com.calvovo.view.EnlargeImageView;

class ViewPhotoZoomListener implements EnlargeImageView.OnZoomListener {

    final ViewPhotoActivity activity;

    ViewPhotoZoomListener(ViewPhotoActivity activity) {
        this.activity = activity;
    }

    // Hides the bars while zoomed in and shows them again once zoomed out.
    @Override
    public void onZoomChanged() {
        boolean zoomed = this.activity.enlargeImageView.isZoomed();
        if (zoomed) {
            this.activity.backButton.setVisibility(View.INVISIBLE);
            this.activity.tabBar.setVisibility(View.INVISIBLE);
            // barsHidden records that the bars are hidden, so zooming out restores them only once.
            this.activity.barsHidden = true;
        } else if (this.activity.barsHidden) {
            // Zoomed is false on this branch, so the back button and tab bar always become
            // visible.
            this.activity.backButton.setVisibility(zoomed ? View.INVISIBLE : View.VISIBLE);
            this.activity.tabBar.setVisibility(zoomed ? View.INVISIBLE : View.VISIBLE);
            this.activity.barsHidden = false;
        }
    }
}
