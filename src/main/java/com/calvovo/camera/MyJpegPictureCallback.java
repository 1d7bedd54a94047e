/*
 * Handles the JPEG picture from the camera: decodes it, stops the owner's preview, rotates the
 * image 270 degrees for a front-facing camera and 90 otherwise, saves it through FileUtil and then
 * recycles both bitmaps.
 */
package com.calvovo.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;

import com.calvovo.util.BitmapUtil;
import com.calvovo.camera.util.FileUtil;

class MyJpegPictureCallback implements Camera.PictureCallback {
	
	final CameraManager owner;
	MyJpegPictureCallback(CameraManager cameraManager) {
		this.owner= cameraManager;
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Log.i("CamLog", "myJpegCallback:onPictureTaken...");
		Bitmap b= null;
        if(null != data){
            b = BitmapFactory.decodeByteArray(data, 0, data.length);//data是字节数据，将其解析成位图
            // The owner's preview is stopped and flagged off only when data arrived; a null buffer
            // leaves the preview state as it was.
            owner.camera.stopPreview();
            owner.isPreviewing= false;
        }
        if(null!=b){
    		Camera.CameraInfo info= new Camera.CameraInfo();
    		Camera.getCameraInfo(owner.getCameraId(), info);
            Bitmap rotatedBitmap = BitmapUtil.rotateBitmap(b,info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT? 270:90);
            FileUtil.saveBitmap(rotatedBitmap);
            b.recycle();
            rotatedBitmap.recycle();
        }
	}
}
