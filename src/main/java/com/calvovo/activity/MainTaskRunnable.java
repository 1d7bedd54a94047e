package com.calvovo.activity;

class MainTaskRunnable implements Runnable {
	final MainActivity activity;

	MainTaskRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.sendLocation();
	}
}
