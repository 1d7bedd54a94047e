package com.calvovo.activity;

import android.view.View;

class SettingItem11ClickListener implements View.OnClickListener {
	
	final SettingActivity activity;
	
	SettingItem11ClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Passes the constant 11 to bindSnsPlatform and adds no logic here.
		activity.bindSnsPlatform(11);
	}
	
}
