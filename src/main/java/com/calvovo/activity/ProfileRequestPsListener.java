/*
 * Gates the request screen behind login. A logged-out user gets an error toast and the login
 * screen. A logged-in user goes to MyRequestPsActivity.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

class ProfileRequestPsListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileRequestPsListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Checked at click time, so a login made after the listener was attached is honoured.
        if (!fragment.logined) {
            ToastUtil.showToast(fragment.activity, "请先登录", "error");
            fragment.openLogin();

        } else {
            Intent i = new Intent(fragment.activity, MyRequestPsActivity.class);
            fragment.startActivity(i);
            fragment.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
        }
    }
}
