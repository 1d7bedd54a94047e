/*
 * Turns a view click into an exitCamera call on the camera activity passed in at construction.
 */
package com.calvovo.activity;

import android.view.View;

class CameraClickListener implements View.OnClickListener
{
	final MakeCameraActivity cameraActivity;

	CameraClickListener(MakeCameraActivity cameraActivity){
		this.cameraActivity = cameraActivity;
	}
	@Override
	public void onClick(View v)
	{
		cameraActivity.exitCamera();
	}
}
