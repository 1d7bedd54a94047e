/*
 * Holds the SettingActivity it was built for and adds nothing to the click, so every tap reaches
 * exitPage, repeated taps included.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that leaves the settings page through exitPage.
 */
class SettingBackClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingBackClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.exitPage();
    }
}
