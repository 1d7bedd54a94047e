/*
 * Handles a tap asking to load messages. Without the "logined" preference set to "YES", or without
 * network, it opens LoginActivity for a result with a slide animation. Otherwise it hides the
 * empty tip and login button and starts loadRunnable on a new thread.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

class LoadMessagesClickListener implements View.OnClickListener {
	final MessageFragment fragment;
	LoadMessagesClickListener(MessageFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		if(!AppUtil.getPreference(fragment.activity, "logined").equals("YES")
			|| !AppUtil.isNetworkAvailable(fragment.activity)){
			Intent intent = new Intent(fragment.activity, LoginActivity.class);
			fragment.startActivityForResult(intent, 0);
			fragment.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
		}
		else {
			fragment.noneTipLayout.setVisibility(View.GONE);
			fragment.loginButton.setVisibility(View.GONE);
			new Thread(fragment.loadRunnable).start();
		}
	}
}
