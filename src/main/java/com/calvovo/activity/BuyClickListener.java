/*
 * Wired to the lock tip's confirm button in DressupActivity.bindListeners.
 */
package com.calvovo.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * The lock tip's buy button: asks first, and DialogConfirmListener starts the purchase.
 */
class BuyClickListener implements View.OnClickListener {
    final DressupActivity activity;
    BuyClickListener(DressupActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        // The cancel button goes to DialogDismissListener, so only the positive button leads on.
        new AlertDialog.Builder(this.activity).setMessage("确认购买该素材？")
                .setPositiveButton("购买", new DialogConfirmListener(this.activity))
                .setNegativeButton("取消", new DialogDismissListener(this.activity)).show();
    }
}
