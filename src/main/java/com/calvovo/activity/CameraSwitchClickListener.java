/*
 * Turns a view click into a switchCamera call on the camera activity it holds.
 */
package com.calvovo.activity;

import android.view.View;

class CameraSwitchClickListener implements View.OnClickListener
{
	final MakeCameraActivity cameraActivity;

	CameraSwitchClickListener(MakeCameraActivity cameraActivity){
		this.cameraActivity = cameraActivity;
	}
	@Override
	public void onClick(View v)
	{
		cameraActivity.switchCamera();
	}
}
