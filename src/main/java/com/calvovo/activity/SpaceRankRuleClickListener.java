/*
 * Opens the rank rules page: PageActivity receives a fixed title and the rank_intro API URL.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

class SpaceRankRuleClickListener implements View.OnClickListener {

	final SpaceActivity activity;
	
	SpaceRankRuleClickListener(final SpaceActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity.activity, PageActivity.class);
		intent.putExtra("title", "等级规则");
		intent.putExtra("url", AppUtil.buildApiUrl(activity.activity, "rank_intro"));
		activity.startActivity(intent);
		// overridePendingTransition has to follow startActivity directly to replace the default
		// transition with the slide animation.
		activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}

}
