/*
 * Touch listener for ChatActivity that always returns false and so consumes no event.
 */
package com.calvovo.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class ChatTouchListener implements OnTouchListener{
	final ChatActivity activity;

	ChatTouchListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
