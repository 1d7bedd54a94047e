/*
 * Profile fragment click handler that calls openLogin directly and holds no state beyond the
 * fragment reference.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that opens the login screen through openLogin().
 */
class ProfileLoginListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileLoginListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openLogin();
    }
}
