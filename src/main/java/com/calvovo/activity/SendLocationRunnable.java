/*
 * Runnable that calls MainActivity.sendLocation on whatever thread or handler runs it.
 */
package com.calvovo.activity;

class SendLocationRunnable implements Runnable {
	final MainActivity activity;

	SendLocationRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.sendLocation();
	}
}
