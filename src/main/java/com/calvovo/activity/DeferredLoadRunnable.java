/*
 * Calls the activity's refreshScorePreview on whatever thread or handler runs it.
 */
package com.calvovo.activity;

class DeferredLoadRunnable implements Runnable {
	final DressupActivity activity;
	
	DeferredLoadRunnable(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.refreshScorePreview();
	}

}
