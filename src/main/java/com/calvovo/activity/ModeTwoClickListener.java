package com.calvovo.activity;

import android.view.View;

class ModeTwoClickListener implements View.OnClickListener
{
	final LoginActivity loginActivity;

	ModeTwoClickListener(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	@Override
	public void onClick(View paramView)
	{
		loginActivity.selectSnsPlatform(12);
	}
}
