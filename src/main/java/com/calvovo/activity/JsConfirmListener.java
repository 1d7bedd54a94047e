/*
 * Dialog button listener that answers a pending WebView JavaScript dialog with confirm.
 */
package com.calvovo.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmListener implements DialogInterface.OnClickListener {
    final PageActivity.PageJsDialogChromeClient owner;
    private final JsResult result;

    JsConfirmListener(PageActivity.PageJsDialogChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so any button given this listener confirms the result.
        result.confirm();
    }
}
