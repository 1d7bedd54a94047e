/*
 * Passes 11 to selectPlatform on a tap; 11 is the platformIndex that ShareResponseHandler shares
 * through the WechatMoments platform.
 */
package com.calvovo.activity;

import android.view.View;

class ShareWechatMomentsClickListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareWechatMomentsClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectPlatform(11);
    }
}
