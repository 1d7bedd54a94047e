package com.calvovo.activity;

import android.view.View;

class ModeOneClickListener implements View.OnClickListener
{
	final LoginActivity loginActivity;

	ModeOneClickListener(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	@Override
	public void onClick(View paramView)
	{
		loginActivity.selectSnsPlatform(11);
	}
}
