/*
 * Positive button handler for a JavaScript dialog from the web view. It confirms the stored
 * JsResult, so a confirm() call in the page returns true.
 */
package com.calvovo.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class NotifyJsConfirmListener implements DialogInterface.OnClickListener {
    final NotifyActivity.JsDialogChromeClient owner;
    private final JsResult result;

    NotifyJsConfirmListener(NotifyActivity.JsDialogChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
