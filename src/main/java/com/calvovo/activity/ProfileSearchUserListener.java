/*
 * Gates user search behind login. A logged-out user gets an error toast and the login screen. A
 * logged-in user goes to SearchUserActivity.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

class ProfileSearchUserListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileSearchUserListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Checked at click time, so a login made after the listener was attached is honoured.
        if (!fragment.logined) {
            ToastUtil.showToast(fragment.activity, "请先登录", "error");
            fragment.openLogin();

        } else {
            Intent i = new Intent(fragment.activity, SearchUserActivity.class);
            fragment.startActivity(i);
            fragment.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
        }
    }
}
