package com.calvovo.activity;

import android.view.View;

class ChatHidePanelRunnable implements Runnable{
	final ChatActivity activity;
	
	ChatHidePanelRunnable(ChatActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Clearing tooShort lets the next ChatShowRecordingHintRunnable show the recording hint.
		activity.tooShortHint.setVisibility(View.GONE);
		activity.recordPopup.setVisibility(View.GONE);
		activity.tooShort = false;
	}
}
