package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that leaves the share page through goBack.
 */
class ShareSendClickListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareSendClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.goBack();
    }
}
