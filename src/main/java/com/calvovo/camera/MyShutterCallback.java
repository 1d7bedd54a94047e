/*
 * Shutter callback for a CameraManager that only writes a log line when the camera fires its
 * shutter.
 */
package com.calvovo.camera;

import android.hardware.Camera;
import android.util.Log;

class MyShutterCallback implements Camera.ShutterCallback {

	final CameraManager owner;
	
	MyShutterCallback(CameraManager cameraManager) {
		this.owner= cameraManager;
	}

	@Override
	public void onShutter() {
		Log.i("CamLog", "myShutterCallback:onShutter...");
	}

}
