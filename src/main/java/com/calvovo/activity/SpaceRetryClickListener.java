package com.calvovo.activity;

import android.view.View;

class SpaceRetryClickListener implements View.OnClickListener {

	final SpaceActivity activity;
	
	SpaceRetryClickListener(final SpaceActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		// The follow button: delegates to onFollowClick on the owning SpaceActivity.
		activity.onFollowClick();
	}

}
