/*
 * Opens the user's album screen from the profile fragment with the page move-in animation pair.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;

class ProfileAlbumListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileAlbumListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(fragment.activity, MyAlbumActivity.class);
        fragment.startActivity(i);
        // Must come after startActivity, since overridePendingTransition applies to the transition
        // just started.
        fragment.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
    }
}
