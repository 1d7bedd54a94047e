/*
 * On confirmation, marks the user as logged out and clears the three social bind ids. It then
 * returns result code 1 with the activity's own intent and closes the screen, sliding right.
 */
package com.calvovo.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

class LogoutConfirmListener implements android.content.DialogInterface.OnClickListener {
	
	final SettingActivity activity;
	
	LogoutConfirmListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Only these four preferences change; uid and account_key stay stored.
		AppUtil.setPreference(activity.activity, "logined", "NO");
		AppUtil.setPreference(activity.activity, "sns_weixin_bid", "");
		AppUtil.setPreference(activity.activity, "sns_weibo_bid", "");
		AppUtil.setPreference(activity.activity, "sns_qq_bid", "");
		Intent intent = activity.getIntent();
		activity.activity.setResult(1, intent);
		activity.activity.finish();
		activity.overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}
}
