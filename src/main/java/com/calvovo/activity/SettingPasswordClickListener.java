/*
 * Holds its SettingActivity and forwards each tap unchanged, so a second tap calls
 * showModifyPasswordDialog a second time.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that opens the password dialog via showModifyPasswordDialog.
 */
class SettingPasswordClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingPasswordClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showModifyPasswordDialog();
    }
}
