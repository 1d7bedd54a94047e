package com.calvovo.activity;

import android.view.View;

class SettingItem13ClickListener implements View.OnClickListener {
	
	final SettingActivity activity;
	
	SettingItem13ClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Passes the constant 13 to bindSnsPlatform and adds no logic here.
		activity.bindSnsPlatform(13);
	}
	
}
