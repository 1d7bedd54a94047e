/*
 * Sets loadMode to "refresh" and then calls the fragment's refreshMessages on the calling thread.
 */
package com.calvovo.activity;

class RefreshMessagesTask implements Runnable {
	final MessageFragment fragment;
	RefreshMessagesTask(MessageFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void run() {
		fragment.loadMode = "refresh";
		fragment.refreshMessages();
	}
}
