/*
 * Opens the camera tutorial page: a click builds an intent for PageActivity with a title and a
 * URL, starts it from the camera activity, and applies a left-slide page transition.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

class CameraTutorialClickListener implements View.OnClickListener
{
	final MakeCameraActivity cameraActivity;

	CameraTutorialClickListener(MakeCameraActivity cameraActivity){
		this.cameraActivity = cameraActivity;
	}
	@Override
	public void onClick(View v)
	{
		Intent localIntent = new Intent(cameraActivity.activity, PageActivity.class);
		localIntent.putExtra("title", "拍照教程");
		// Appends the camera tag as an extra query parameter to the main_intro API URL.
		localIntent.putExtra("url", AppUtil.buildApiUrl(cameraActivity.activity, "main_intro") + "&tag=camera");
		cameraActivity.startActivity(localIntent);
		cameraActivity.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
}
