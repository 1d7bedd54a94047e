/*
 * Settings screen click handler that calls bindSnsPlatform; the login screen's handler passes the
 * same code, 13, to selectSnsPlatform.
 */
package com.calvovo.activity;

import android.view.View;

class QqBindClickListener implements View.OnClickListener {
	
	final SettingActivity activity;
	
	QqBindClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Passes the constant 13 to bindSnsPlatform and adds no logic here.
		activity.bindSnsPlatform(13);
	}
	
}
