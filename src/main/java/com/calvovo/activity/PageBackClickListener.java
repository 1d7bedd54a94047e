/*
 * Back button handler that closes PageActivity through its finishWithAnimation method.
 */
package com.calvovo.activity;

import android.view.View;

class PageBackClickListener implements View.OnClickListener {
    final PageActivity activity;

    PageBackClickListener(PageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithAnimation();
    }
}
