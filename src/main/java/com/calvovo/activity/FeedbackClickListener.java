/*
 * Opens PageActivity titled for feedback, loading the "feedback" URL with the stored uid appended,
 * and slides the new page in from the left.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

class FeedbackClickListener implements View.OnClickListener {
	
	final SettingActivity activity;
	
	FeedbackClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity.activity, PageActivity.class);
		intent.putExtra("title", "意见反馈");
		// The uid is joined with "&", so the feedback URL is expected to carry a query already. An
		// empty uid gives a trailing "&uid=".
		String url = AppUtil.getUrl(activity.activity, "feedback") + "&uid=" + AppUtil.getPreference(activity.activity, "uid");
		intent.putExtra("url", url);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
	
}
