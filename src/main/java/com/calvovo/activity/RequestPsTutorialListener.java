/*
 * Opens the tutorial page in PageActivity, with a fixed title and the main_intro API URL with
 * tag=requestps appended.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

class RequestPsTutorialListener implements View.OnClickListener {
    final RequestPsActivity activity;

    RequestPsTutorialListener(RequestPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity.activity, PageActivity.class);
        i.putExtra("title", "变女神教程");
        // Joined with "&", so the built API URL has to carry a query string already.
        i.putExtra("url", AppUtil.buildApiUrl(activity.activity, "main_intro") + "&tag=requestps");

        activity.startActivity(i);

        activity.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
    }
}
