/*
 * On click, opens the icon-change dialog only when the "logined" preference is exactly "YES";
 * otherwise the click does nothing.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.util.AppUtil;

class ChangeIconClickListener implements View.OnClickListener {
	
	final SettingActivity activity;
	
	ChangeIconClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		if(AppUtil.getPreference(activity.activity, "logined").equals("YES")) {
			activity.showChangeIconDialog();
		}
	}
	
}
