package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that asks for logout confirmation via showLogoutConfirm.
 */
class SettingCancelClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingCancelClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showLogoutConfirm();
    }
}
