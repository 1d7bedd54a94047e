/*
 * When posterResplusId is 0, a click calls onBackAction; with any other id it only fades out the
 * lock tip.
 */
package com.calvovo.activity;

import android.view.View;

class PrimaryActionClickListener implements View.OnClickListener {
    final DressupActivity activity;

    PrimaryActionClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.posterResplusId == 0) {
            this.activity.onBackAction();
        } else {
            this.activity.fadeOutLockTip();
        }
    }
}
