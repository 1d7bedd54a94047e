/*
 * Forwards a click on its view to the takePhoto call of the camera activity it was built with.
 */
package com.calvovo.activity;

import android.view.View;

class CameraActionListener implements View.OnClickListener
{
	final MakeCameraActivity cameraActivity;

	CameraActionListener(MakeCameraActivity cameraActivity){
		this.cameraActivity = cameraActivity;
	}
	@Override
	public void onClick(View paramView)
	{
		cameraActivity.takePhoto();
	}
}
