package com.calvovo.activity;

import android.view.View;

class ScheduleRefreshClickListener implements View.OnClickListener {
	
	final SettingActivity activity;
	
	ScheduleRefreshClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Calls scheduleRefresh straight away; this listener does no checks.
		activity.scheduleRefresh();
	}
	
}
