/*
 * Bind button on SettingActivity. It passes the same code that WeiboLoginClickListener gives to
 * selectSnsPlatform of LoginActivity.
 */
package com.calvovo.activity;

import android.view.View;

class WeiboBindClickListener implements View.OnClickListener {
	
	final SettingActivity activity;
	
	WeiboBindClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Passes the constant 12 to bindSnsPlatform and adds no logic here.
		activity.bindSnsPlatform(12);
	}
	
}
