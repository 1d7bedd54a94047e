/*
 * Keeps the back button and tab bar of ViewPsActivity hidden while the enlarged image is zoomed
 * in.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.view.EnlargeImageView;

class ViewPsZoomListener implements EnlargeImageView.OnZoomListener {

    final ViewPsActivity activity;

    ViewPsZoomListener(ViewPsActivity activity) {
        this.activity = activity;
    }

    // Hides the bars while zoomed in and shows them again once zoomed out.
    @Override
    public void onZoomChanged() {
        boolean zoomed = this.activity.enlargeImageView.isZoomed();
        if (zoomed) {
            this.activity.backButton.setVisibility(View.INVISIBLE);
            this.activity.tabBar.setVisibility(View.INVISIBLE);
            // barsHidden lets the zoom-out branch restore the bars just once after they were
            // hidden here.
            this.activity.barsHidden = true;
        } else if (this.activity.barsHidden) {
            // Only reached with zoomed false, so both bars always become VISIBLE here.
            this.activity.backButton.setVisibility(zoomed ? View.INVISIBLE : View.VISIBLE);
            this.activity.tabBar.setVisibility(zoomed ? View.INVISIBLE : View.VISIBLE);
            this.activity.barsHidden = false;
        }
    }
}
