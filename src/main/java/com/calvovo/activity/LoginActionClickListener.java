package com.calvovo.activity;

import android.view.View;

class LoginActionClickListener implements View.OnClickListener
{
	final LoginActivity loginActivity;

	LoginActionClickListener(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	@Override
	public void onClick(View paramView)
	{
		loginActivity.closeActivity();
	}
}
