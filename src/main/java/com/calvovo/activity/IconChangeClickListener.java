/*
 * Enters the icon tool on click, except when fromReqPs is set: then it shows an error toast and
 * the tool stays as it was.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.view.ToastUtil;

class IconChangeClickListener implements View.OnClickListener {
    final DressupActivity activity;

    IconChangeClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.fromReqPs) {
            ToastUtil.showToast(this.activity.activity, "用户求助不能换头像", "error");
        } else {
            this.activity.enterTool("icon");
        }
    }
}
