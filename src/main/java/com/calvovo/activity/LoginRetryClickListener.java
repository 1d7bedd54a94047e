package com.calvovo.activity;

import android.view.View;

class LoginRetryClickListener implements View.OnClickListener
{
	final LoginActivity loginActivity;

	LoginRetryClickListener(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	@Override
	public void onClick(View v)
	{
		loginActivity.showForgotPasswordDialog();
	}
}
