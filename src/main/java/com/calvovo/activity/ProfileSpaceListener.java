/*
 * Opens the logged-in user's space screen, passing the fragment's user id and the stored nickname.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

class ProfileSpaceListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileSpaceListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A click while logged out does nothing: there is no toast and no login prompt.
        if (fragment.logined) {
            Intent i = new Intent(fragment.activity, SpaceActivity.class);
            i.putExtra("uid", fragment.userId);
            // The nickname comes from preferences rather than from fragment state.
            i.putExtra("nickname", AppUtil.getPreference(fragment.activity, "nickname"));
            fragment.startActivity(i);
            fragment.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
        }
    }
}
