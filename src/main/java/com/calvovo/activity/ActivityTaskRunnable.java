/*
 * Runnable that, when run, asks the shared activity to fade out its lock tip.
 */
package com.calvovo.activity;

class ActivityTaskRunnable implements Runnable {
	final DressupActivity activity;

	ActivityTaskRunnable(DressupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.fadeOutLockTip();
	}
	
}
