/*
 * Opens the rank rule page in PageActivity. It passes a fixed title and a URL built from the
 * rank_intro API address plus the stored uid and account key.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

class ProfileRankRuleListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileRankRuleListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(fragment.activity, PageActivity.class);
        i.putExtra("title", "等级规则");
        // The extra fields are joined with "&", so the built API URL has to carry a query string
        // already. The values are read from preferences at click time.
        i.putExtra("url", AppUtil.buildApiUrl(fragment.activity, "rank_intro") +
                "&uid=" + AppUtil.getPreference(fragment.activity, "uid") +
                "&account_key=" + AppUtil.getPreference(fragment.activity, "account_key"));
        fragment.startActivity(i);
        fragment.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
    }
}
