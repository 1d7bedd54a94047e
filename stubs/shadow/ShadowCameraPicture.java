/*
 * Stand-in for the device camera behind android.hardware.Camera: Robolectric's camera hands the
 * JPEG callback an empty array. This shadow of Camera hands it the JPEG of the picture file that
 * the system property calvovo.camera.picture names, laid as the camera's sensor gives it (turned
 * back by the camera's orientation), and describes a back camera (id 0) and a front camera (id 1)
 * when no test has described any. The display orientation leaves the sensor's as it is.
 */
package shadow;

import android.hardware.Camera;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowCameraPicture extends ShadowCamera {
	public static final String PICTURE = "calvovo.camera.picture";
	@RealObject
	private Camera camera;
	private int displayOrientation;

	@Implementation
	protected static int getNumberOfCameras() {
		int n = ShadowCamera.getNumberOfCameras();
		if (n == 0) {
			// When no test has described a camera, a back one at 90 and a front one at 270 are
			// made up, where a device reports its own.
			addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
			addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
			n = 2;
		}
		return n;
	}

	@Implementation
	protected static void getCameraInfo(int id, Camera.CameraInfo info) {
		getNumberOfCameras();
		ShadowCamera.getCameraInfo(id, info);
	}

	private static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	@Implementation
	protected void setDisplayOrientation(int degrees) {
		// Only stores the degrees, while a device also turns its preview by them.
		displayOrientation = degrees;
	}

	@Override
	public int getDisplayOrientation() {
		return displayOrientation;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, camera);
		}
		if (jpeg != null) {
			// The callbacks run at once on the calling thread, whereas a device calls them later,
			// once the picture is taken.
			jpeg.onPictureTaken(jpegOf(System.getProperty(PICTURE)), camera);
		}
	}

	private static byte[] jpegOf(String path) {
		if (path == null) {
			return new byte[0];
		}
		ShadowFaceDetectorCv.loadOpenCv();
		Mat picture = Imgcodecs.imread(path);
		if (picture.empty()) {
			return new byte[0];
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		getCameraInfo(getLastOpenedCameraId(), info);
		// the sensor lies turned by the camera's orientation; the app turns the picture back
		if (info.orientation == 90) {
			Core.rotate(picture, picture, Core.ROTATE_90_COUNTERCLOCKWISE);
		} else if (info.orientation == 270) {
			Core.rotate(picture, picture, Core.ROTATE_90_CLOCKWISE);
		} else if (info.orientation == 180) {
			Core.rotate(picture, picture, Core.ROTATE_180);
		}
		MatOfByte jpeg = new MatOfByte();
		Imgcodecs.imencode(".jpg", picture, jpeg);
		return jpeg.toArray();
	}
}
