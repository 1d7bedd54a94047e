package com.calvovo.activity;

import com.calvovo.view.EnlargeImageView;

class ViewPhotoZoomListener implements EnlargeImageView.OnZoomListener {

    final ViewPhotoActivity activity;

    ViewPhotoZoomListener(ViewPhotoActivity activity) {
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
            // barsHidden records that the bars are hidden, so zooming out restores them only once.
            this.activity.barsHidden = true;
        } else if (this.activity.barsHidden) {
            // Zoomed is false on this branch, so the back button and tab bar always become
            // visible.
            this.activity.backButton.setVisibility(zoomed ? 4 : 0);
            if (zoomed) {
                i = 4;
            }
            this.activity.tabBar.setVisibility(i);
            this.activity.barsHidden = false;
        }
    }
}
