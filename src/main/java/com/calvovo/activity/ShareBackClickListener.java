/*
 * Forwards a tap on the share screen's back view to ShareActivity.goBack.
 */
package com.calvovo.activity;

import android.view.View;

class ShareBackClickListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareBackClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.goBack();
    }
}
