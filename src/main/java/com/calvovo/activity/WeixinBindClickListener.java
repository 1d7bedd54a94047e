/*
 * Bind button on SettingActivity. It passes the same code that WeixinLoginClickListener gives to
 * selectSnsPlatform of LoginActivity.
 */
package com.calvovo.activity;

import android.view.View;

class WeixinBindClickListener implements View.OnClickListener {
	
	final SettingActivity activity;
	
	WeixinBindClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Passes the constant 11 to bindSnsPlatform and adds no logic here.
		activity.bindSnsPlatform(11);
	}
	
}
