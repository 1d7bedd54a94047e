/*
 * Opens RegisterActivity when clicked, sliding pages to the left. Request code 1 means the
 * registration result comes back to LoginActivity.onActivityResult under that code.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;

class RegisterClickListener implements View.OnClickListener
{
	final LoginActivity loginActivity;

	RegisterClickListener(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	@Override
	public void onClick(View v)
	{
		Intent localIntent = new Intent(loginActivity.activity, RegisterActivity.class);
		loginActivity.startActivityForResult(localIntent, 1);
		loginActivity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
}
