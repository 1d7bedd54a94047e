/*
 * Profile fragment click handler that picks the follow-list variant by passing a fixed code;
 * everything else happens in openFollowList.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Opens the follow list with type 1; the sibling tab passes 2.
 */
class ProfileFollowingListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileFollowingListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openFollowList(1);
    }
}
