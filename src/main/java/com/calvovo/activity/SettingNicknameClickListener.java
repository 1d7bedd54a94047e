/*
 * Holds its SettingActivity and forwards each tap unchanged, so a second tap calls
 * showNicknameDialog a second time.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that opens the nickname dialog via showNicknameDialog.
 */
class SettingNicknameClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingNicknameClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showNicknameDialog();
    }
}
