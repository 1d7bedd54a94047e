/*
 * Starts activity.startupRunnable on a new thread when it receives a what-0 message whose obj is
 * the text "check_msg"; all other messages are ignored.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

class MessageCheckHandler extends Handler{
	
	final MainActivity activity;

	MessageCheckHandler(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg.what == 0){
			if(((String) msg.obj).equals("check_msg")){
				new Thread(activity.startupRunnable).start();
			}
		}
	}
}
