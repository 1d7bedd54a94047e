/*
 * Login button of LoginActivity. Its code, 12, is the same one WeiboBindClickListener gives to
 * bindSnsPlatform.
 */
package com.calvovo.activity;

import android.view.View;

class WeiboLoginClickListener implements View.OnClickListener
{
	final LoginActivity loginActivity;

	WeiboLoginClickListener(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	@Override
	public void onClick(View paramView)
	{
		loginActivity.selectSnsPlatform(12);
	}
}
