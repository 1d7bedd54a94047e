/*
 * Passes 14 to selectPlatform on a tap; 14 is the platformIndex that ShareResponseHandler shares
 * through the QZone platform.
 */
package com.calvovo.activity;

import android.view.View;

class ShareQZoneClickListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareQZoneClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectPlatform(14);
    }
}
