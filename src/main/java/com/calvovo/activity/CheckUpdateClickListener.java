/*
 * Sends a tap on SettingActivity's update entry to its checkForUpdate method; nothing is checked
 * here first.
 */
package com.calvovo.activity;

import android.view.View;

class CheckUpdateClickListener implements View.OnClickListener {
	
	final SettingActivity activity;
	
	CheckUpdateClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Defers to checkForUpdate; this listener does not touch preferences itself.
		activity.checkForUpdate();
	}
	
}
