/*
 * Back-button handler for the login screen that only calls closeActivity and keeps no state of its
 * own.
 */
package com.calvovo.activity;

import android.view.View;

class LoginBackClickListener implements View.OnClickListener
{
	final LoginActivity loginActivity;

	LoginBackClickListener(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	@Override
	public void onClick(View paramView)
	{
		loginActivity.closeActivity();
	}
}
