/*
 * Built with the JsResult of one JavaScript dialog. The button index is not checked, so whichever
 * button is pressed confirms that result.
 */
package com.calvovo.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Dialog button handler that confirms the pending JavaScript result so the page's script resumes.
 */
class JsAlertListener implements DialogInterface.OnClickListener {
    final PageActivity.PageJsDialogChromeClient owner;

    private final JsResult result;

    JsAlertListener(PageActivity.PageJsDialogChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
