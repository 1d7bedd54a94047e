package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that opens the login screen through openLogin().
 */
class ProfileRefreshListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileRefreshListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openLogin();
    }
}
