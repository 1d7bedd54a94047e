/*
 * Sets loadMode to "loadmore" before starting loadRunnable on a fresh thread, so
 * MessageListHandler ends a load-more instead of a refresh.
 */
package com.calvovo.activity;

class LoadMoreMessagesTask implements Runnable {
	final MessageFragment fragment;
	LoadMoreMessagesTask(MessageFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void run() {
		fragment.loadMode = "loadmore";
		new Thread(fragment.loadRunnable).start();
	}
}
