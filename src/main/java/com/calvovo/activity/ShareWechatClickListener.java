/*
 * Passes 12 to selectPlatform on a tap; 12 is the platformIndex that ShareResponseHandler shares
 * through the Wechat platform.
 */
package com.calvovo.activity;

import android.view.View;

class ShareWechatClickListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareWechatClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectPlatform(12);
    }
}
