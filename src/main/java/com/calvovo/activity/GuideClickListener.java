/*
 * Reopens GuideActivity with the "reView" extra set to true and the left slide transition. Unlike
 * the icon and cover listeners, there is no login check.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;

class GuideClickListener implements View.OnClickListener {
	
	final SettingActivity activity;
	
	GuideClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent2 = new Intent(activity.activity, GuideActivity.class);
		intent2.putExtra("reView", true);
		activity.startActivity(intent2);
		activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
	
}
