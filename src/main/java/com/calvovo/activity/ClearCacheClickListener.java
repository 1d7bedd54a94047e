/*
 * Sends a tap on SettingActivity's clear-cache entry to its scheduleClearCache method; the
 * listener holds only the activity.
 */
package com.calvovo.activity;

import android.view.View;

class ClearCacheClickListener implements View.OnClickListener {
	
	final SettingActivity activity;
	
	ClearCacheClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Calls scheduleClearCache straight away; this listener does no checks.
		activity.scheduleClearCache();
	}
	
}
