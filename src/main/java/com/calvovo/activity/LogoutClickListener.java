package com.calvovo.activity;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {
	
	final SettingActivity activity;
	
	LogoutClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Defers to logoutUser; this listener does not touch preferences itself.
		activity.logoutUser();
	}
	
}
