/*
 * Holds its ShareActivity and passes the same fixed code on every click.
 * ShareWeiboCancelClickListener and ShareWeiboPublishClickListener handle the box after that.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Selects platform code 13, which opens the Weibo text box instead of sharing directly.
 */
class ShareWeiboClickListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareWeiboClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectPlatform(13);
    }
}
