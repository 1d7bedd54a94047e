/*
 * Click handler that closes the guide without storing viewGuide, using the right-slide exit
 * transition.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.R;

class GuideSkipClickListener implements View.OnClickListener {
    final GuideActivity activity;

    GuideSkipClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        // overridePendingTransition takes effect for this exit because it follows finish().
        activity.overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
    }
}
