/*
 * Forwards a click to activity.showLogoutConfirm and does nothing else; no preference changes
 * here.
 */
package com.calvovo.activity;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {
    final SettingActivity activity;

    LogoutClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showLogoutConfirm();
    }
}
