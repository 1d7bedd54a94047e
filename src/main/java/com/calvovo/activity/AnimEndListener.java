package com.calvovo.activity;

class AnimEndListener extends com.b.a.b {
	final DressupActivity activity;
	
	AnimEndListener(DressupActivity python) {
		this.activity = python;
	}
	
	/**
	 * This only hides the loading indicator and changes no other state.
	 */
	@Override
	public void a(com.b.a.a animation) {
		this.activity.hideLoading();
	}
}
