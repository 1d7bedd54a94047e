/*
 * Dialog button listener that answers a pending WebView JavaScript dialog with cancel.
 */
package com.calvovo.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsCancelListener implements DialogInterface.OnClickListener {
    final PageActivity.PageJsDialogChromeClient owner;

    private final JsResult result;

    JsCancelListener(PageActivity.PageJsDialogChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so any button given this listener cancels the result.
        result.cancel();
    }
}
