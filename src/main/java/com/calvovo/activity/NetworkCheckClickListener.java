package com.calvovo.activity;

import android.view.View;

import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

class NetworkCheckClickListener implements View.OnClickListener
{
	final LoginActivity loginActivity;

	NetworkCheckClickListener(LoginActivity loginActivity){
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
