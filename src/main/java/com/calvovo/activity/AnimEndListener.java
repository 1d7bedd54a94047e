/*
 * Hides the activity's loading view once the animation this listener is attached to has finished.
 */
package com.calvovo.activity;

class AnimEndListener extends com.nineoldandroids.animation.AnimatorListenerAdapter {
	final DressupActivity activity;
	
	AnimEndListener(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
		this.activity.hideLoading();
	}
}
