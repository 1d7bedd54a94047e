/*
 * Login button of LoginActivity. Its code, 11, is the same one WeixinBindClickListener gives to
 * bindSnsPlatform.
 */
package com.calvovo.activity;

import android.view.View;

class WeixinLoginClickListener implements View.OnClickListener
{
	final LoginActivity loginActivity;

	WeixinLoginClickListener(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	@Override
	public void onClick(View paramView)
	{
		loginActivity.selectSnsPlatform(11);
	}
}
