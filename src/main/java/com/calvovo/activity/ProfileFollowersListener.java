/*
 * Profile fragment click handler whose only job is to choose which follow list to open; the rest
 * is handled in openFollowList.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Opens the follow list with type 2; the sibling tab passes 1.
 */
class ProfileFollowersListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileFollowersListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openFollowList(2);
    }
}
