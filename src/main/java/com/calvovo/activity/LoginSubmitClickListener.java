/*
 * Login button handler that checks connectivity first: attemptLogin runs only when a network is
 * reported, and otherwise an error toast is shown and no request is made.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

class LoginSubmitClickListener implements View.OnClickListener
{
	final LoginActivity loginActivity;

	LoginSubmitClickListener(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	@Override
	public void onClick(View paramView)
	{
		if(AppUtil.isNetworkAvailable(loginActivity.activity))
		{
			loginActivity.attemptLogin();
		}
		else
		{
			ToastUtil.showToast(loginActivity.activity, "检查网络连接失败", "error");
		}
	}
}
