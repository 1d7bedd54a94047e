/*
 * Cancel button of the Weibo text box on ShareActivity. It only changes the visibility of
 * weiboShareLayout and leaves the selected platform as it is.
 */
package com.calvovo.activity;

import android.view.View;

class ShareWeiboCancelClickListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareWeiboCancelClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Hides the Weibo text box that is shown for platform code 13.
        activity.weiboShareLayout.setVisibility(View.GONE);
    }
}
