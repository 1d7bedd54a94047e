/*
 * Opens LoginActivity for a result with request code 0, so the outcome returns to the activity's
 * onActivityResult, then plays the left slide transition.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;

class LoginClickListener implements View.OnClickListener {
    final DressupActivity activity;

    LoginClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivityForResult(new Intent(this.activity.activity, LoginActivity.class), 0);
        this.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
    }
}
