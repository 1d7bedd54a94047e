/*
 * Opens the settings screen from the profile fragment for a result, with the page move-in
 * animation pair.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;

class ProfileSettingsListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileSettingsListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(fragment.activity, SettingActivity.class);
        // Started from the fragment, so the result comes back to the fragment's onActivityResult
        // with request code 1.
        fragment.startActivityForResult(i, 1);
        fragment.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
    }
}
