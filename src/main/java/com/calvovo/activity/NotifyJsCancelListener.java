/*
 * Negative button handler for a JavaScript dialog from the web view. It cancels the stored
 * JsResult, so a confirm() call in the page returns false.
 */
package com.calvovo.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class NotifyJsCancelListener implements DialogInterface.OnClickListener {
    final NotifyActivity.JsDialogChromeClient owner;
    private final JsResult result;

    NotifyJsCancelListener(NotifyActivity.JsDialogChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
