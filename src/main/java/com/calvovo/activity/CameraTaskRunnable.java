/*
 * Starts the camera on the held activity, then dismisses that activity's loading dialog.
 */
package com.calvovo.activity;

class CameraTaskRunnable  implements Runnable {
	final MakeCameraActivity cameraActivity;

	CameraTaskRunnable(MakeCameraActivity cameraActivity){
		this.cameraActivity = cameraActivity;
	}
	@Override
	public void run() {
		cameraActivity.startCamera();
		// The dialog is dismissed only after startCamera returns, so it stays visible while the
		// camera starts.
		cameraActivity.loadingDialog.dismiss();
	}

}
