/*
 * Shows the service agreement in PageActivity, with a fixed title and the service_intro API URL.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

class RegisterAgreementListener implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterAgreementListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity.activity, PageActivity.class);
        i.putExtra("title", "服务协议");
        i.putExtra("url", AppUtil.buildApiUrl(activity.activity, "service_intro"));
        activity.startActivity(i);
        // Must come after startActivity, since overridePendingTransition applies to the transition
        // just started.
        activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
    }
}
