/*
 * Passes 15 to selectPlatform on a tap; 15 is the platformIndex that ShareResponseHandler shares
 * through the QQ platform.
 */
package com.calvovo.activity;

import android.view.View;

class ShareQQClickListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareQQClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectPlatform(15);
    }
}
