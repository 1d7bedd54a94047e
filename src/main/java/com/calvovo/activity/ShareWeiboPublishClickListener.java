/*
 * Publish button of the text box that ShareWeiboClickListener opens. It forwards the tap and does
 * no work of its own.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that runs shareToWeibo on the share page.
 */
class ShareWeiboPublishClickListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareWeiboPublishClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.shareToWeibo();
    }
}
