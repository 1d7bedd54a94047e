/*
 * Click listener that opens LoginActivity's dialog through showForgotPasswordDialog on any click.
 */
package com.calvovo.activity;

import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener
{
	final LoginActivity loginActivity;

	ForgotPasswordClickListener(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	@Override
	public void onClick(View v)
	{
		loginActivity.showForgotPasswordDialog();
	}
}
