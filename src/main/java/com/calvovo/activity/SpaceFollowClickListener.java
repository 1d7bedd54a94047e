/*
 * Holds its SpaceActivity and does no checks of its own. SpacePhotoRequestClickListener, by
 * contrast, checks infoLoaded and logined first.
 */
package com.calvovo.activity;

import android.view.View;

class SpaceFollowClickListener implements View.OnClickListener {

	final SpaceActivity activity;
	
	SpaceFollowClickListener(final SpaceActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		// The follow button: delegates to onFollowClick on the owning SpaceActivity.
		activity.onFollowClick();
	}

}
