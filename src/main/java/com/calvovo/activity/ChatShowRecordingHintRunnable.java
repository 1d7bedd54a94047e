/*
 * When run, swaps ChatActivity's loading hint for the recording hint, unless tooShort is set.
 */
package com.calvovo.activity;

import android.view.View;

class ChatShowRecordingHintRunnable implements Runnable{
	final ChatActivity activity;
	
	ChatShowRecordingHintRunnable(ChatActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Skipped while the too-short hint is up, until ChatHidePanelRunnable clears the flag.
		if(activity.tooShort){
			return;
		}
		
		// Both changes happen together, so only one of the two hints is visible.
		activity.loadingHint.setVisibility(View.GONE);
		activity.recordingHint.setVisibility(View.VISIBLE);
	}
}
