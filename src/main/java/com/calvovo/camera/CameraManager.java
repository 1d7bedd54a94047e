/*
 * A singleton created on first use holds the open Camera, its id and whether a preview runs. Calls
 * need the order open, then startPreview, then takePicture, because the later two do nothing
 * without that state. startPreview chooses a size from getPreviewSize and turns the display for
 * the camera's facing and mount angle. closeCamera stops and releases the camera and clears both
 * state fields.
 */
package com.calvovo.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The one camera of the app: opens a camera by id, runs its preview on a surface in portrait,
 * takes a picture through the My*Callback classes and closes it.
 */
public class CameraManager {

	private static CameraManager instance;
	/**
	 * Null while closed, and set back to null by closeCamera.
	 */
	Camera camera;
	/**
	 * Set by startPreview and cleared by closeCamera. takePicture requires it to be true.
	 */
	boolean isPreviewing = false;
	private int cameraId = 0;

	private CameraManager() {
	}

	/**
	 * Synchronized so that two threads calling first cannot create two instances.
	 */
	public static synchronized CameraManager getInstance() {
		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	/** Opens camera cameraId (0 back, 1 front); opened, if given, runs once it is open. */
	public void openCamera(Runnable opened, int cameraId) {
		Log.i("CamLog", "openCamera " + cameraId);
		// The id is stored before Camera.open, so it changes even when open throws.
		this.cameraId = cameraId;
		camera = Camera.open(cameraId);
		if (opened != null) {
			opened.run();
		}
	}

	public void startPreview(SurfaceHolder holder, Point screen) {
		if (camera == null) {
			return;
		}
		// A running preview is stopped first, because the preview size may only change while the
		// preview is stopped.
		if (isPreviewing) {
			camera.stopPreview();
		}
		Camera.Parameters params = camera.getParameters();
		Camera.Size size = getPreviewSize(screen);
		if (size != null) {
			params.setPreviewSize(size.width, size.height);
			camera.setParameters(params);
		}
		// the sensor lies in landscape: the preview is turned to the portrait screen
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// The front preview is mirrored, so its angle runs the other way: a front sensor at 270
		// gives 90, and a back sensor at 90 also gives 90.
		camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? (360 - info.orientation % 360) % 360 : info.orientation % 360);
		try {
			// A failed setPreviewDisplay is only logged, and the preview still starts.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		isPreviewing = true;
	}

	/** The supported preview size closest to the screen's shape (landscape), the largest of those. */
	public Camera.Size getPreviewSize(Point screen) {
		if (camera == null) {
			return null;
		}
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		if (sizes == null) {
			return null;
		}
		// Long side over short side, with the short side at least 1 so that a zero screen cannot
		// divide by zero. For example, 1920x1080 gives about 1.78.
		float ratio = (float) Math.max(screen.x, screen.y) / Math.max(1, Math.min(screen.x, screen.y));
		Camera.Size best = null;
		for (Camera.Size s : sizes) {
			if (best == null) {
				best = s;
				continue;
			}
			float d = Math.abs((float) s.width / s.height - ratio);
			float bd = Math.abs((float) best.width / best.height - ratio);
			// A size wins if its ratio is more than 0.01 closer, or within 0.01 and larger in
			// area. For 1.78, 1280x720 beats 640x480, then 1920x1080 beats 1280x720.
			if (d < bd - 0.01f || (Math.abs(d - bd) <= 0.01f && s.width * s.height > best.width * best.height)) {
				best = s;
			}
		}
		return best;
	}

	public Camera getCamera() {
		return camera;
	}

	public int getCameraId() {
		return cameraId;
	}

	public boolean hasFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Returns true at the first front-facing camera, and false when there is none.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;
	}

	public void takePicture() {
		if (camera != null && isPreviewing) {
			camera.takePicture(new MyShutterCallback(this), new MyRawPictureCallback(this), new MyJpegPictureCallback(this));
		}
	}

	public void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Cleared even when no camera was open.
		isPreviewing = false;
	}
}
