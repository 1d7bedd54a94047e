/*
 * Raw-picture callback for a CameraManager that only writes a log line when the camera reports a
 * raw picture.
 */
package com.calvovo.camera;

import android.hardware.Camera;
import android.util.Log;

class MyRawPictureCallback implements Camera.PictureCallback {

	final CameraManager owner;
	
	MyRawPictureCallback(CameraManager cameraManager) {
		this.owner= cameraManager;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Log.i("CamLog", "myRawCallback:onPictureTaken...");
	}

}
