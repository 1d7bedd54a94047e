/*
 * Back button of SpaceActivity. It is built with the activity it closes and holds no other state.
 */
package com.calvovo.activity;

import android.view.View;

class SpaceBackClickListener implements View.OnClickListener {

	final SpaceActivity activity;
	
	SpaceBackClickListener(final SpaceActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		// A tap closes the activity; it does not refresh anything.
		activity.closeActivity();
	}

}
