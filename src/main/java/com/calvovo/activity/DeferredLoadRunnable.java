package com.calvovo.activity;

/**
 * Runnable that refreshes the score preview when it runs.
 */
class DeferredLoadRunnable implements Runnable {
	final DressupActivity activity;
	
	DeferredLoadRunnable(DressupActivity python) {
		this.activity = python;
	}
	
	@Override
	public void run() {
		this.activity.refreshScorePreview();
	}

}
