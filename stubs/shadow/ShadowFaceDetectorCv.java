/*
 * Stand-in for the face finder behind android.media.FaceDetector, which Robolectric lacks (its
 * native part finds nothing): a Robolectric shadow of FaceDetector's native calls that finds faces
 * and their eyes with OpenCV's cascades (Debian's libopencv-java and opencv-data) and fills each
 * FaceDetector.Face with the midpoint between the eyes, the eyes' distance and a confidence.
 */
package shadow;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Implements(FaceDetector.class)
public class ShadowFaceDetectorCv {
	static final String CASCADES = "/usr/share/opencv4/haarcascades/";
	private static CascadeClassifier faceCascade, eyeCascade;
	// per face found: midpoint x, y, eyes' distance, confidence
	private final List<float[]> found = new ArrayList<float[]>();

	static synchronized void loadOpenCv() {
		if (faceCascade == null) {
			System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
			faceCascade = new CascadeClassifier(CASCADES + "haarcascade_frontalface_alt2.xml");
			eyeCascade = new CascadeClassifier(CASCADES + "haarcascade_eye.xml");
		}
	}

	@Implementation
	protected int fft_detect(Bitmap bitmap) {
		loadOpenCv();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] argb = new int[w * h];
		bitmap.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] grayBytes = new byte[w * h];
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			grayBytes[i] = (byte) ((((c >> 16) & 255) * 299 + ((c >> 8) & 255) * 587 + (c & 255) * 114) / 1000);
		}
		Mat gray = new Mat(h, w, CvType.CV_8UC1);
		gray.put(0, 0, grayBytes);
		Imgproc.equalizeHist(gray, gray);
		MatOfRect faces = new MatOfRect();
		MatOfInt hits = new MatOfInt();
		int min = Math.max(20, Math.min(w, h) / 16);
		// Faces come from OpenCV's frontal-face cascade run on a gray, equalized copy of the
		// bitmap's pixels, not from the platform's native detector.
		faceCascade.detectMultiScale2(gray, faces, hits, 1.1, 3, 0, new Size(min, min), new Size());
		found.clear();
		Rect[] rects = faces.toArray();
		int[] n = rects.length == 0 ? new int[0] : hits.toArray();
		for (int i = 0; i < rects.length; i++) {
			Rect f = rects[i];
			// eyes in the upper half of the face box, one on each side
			Rect band = new Rect(f.x, f.y + f.height / 5, f.width, f.height * 2 / 5);
			MatOfRect eyes = new MatOfRect();
			eyeCascade.detectMultiScale(gray.submat(band), eyes, 1.05, 3, 0, new Size(f.width / 8, f.width / 8), new Size());
			Rect left = null, right = null;
			for (Rect e : eyes.toArray()) {
				if (e.x + e.width / 2 < band.width / 2) {
					if (left == null || e.area() > left.area()) left = e;
				} else if (right == null || e.area() > right.area()) right = e;
			}
			float mx, my, dist;
			if (left != null && right != null) {
				float lx = band.x + left.x + left.width / 2f, ly = band.y + left.y + left.height / 2f;
				float rx = band.x + right.x + right.width / 2f, ry = band.y + right.y + right.height / 2f;
				mx = (lx + rx) / 2;
				my = (ly + ry) / 2;
				dist = (float) Math.hypot(rx - lx, ry - ly);
			} else {
				// where the eyes sit in a frontal face box
				mx = f.x + f.width / 2f;
				my = f.y + f.height * 0.36f;
				dist = f.width * 0.48f;
			}
			// The confidence is the cascade's neighbour count n as n/(n+3), so 3 neighbours give
			// 0.5 and 9 give 0.75.
			found.add(new float[] { mx, my, dist, n[i] / (n[i] + 3f) });
		}
		// the most certain first
		Collections.sort(found, new Comparator<float[]>() {
			public int compare(float[] a, float[] b) {
				return Float.compare(b[3], a[3]);
			}
		});
		return found.size();
	}

	@Implementation
	protected void fft_get_face(FaceDetector.Face face, int i) {
		float[] f = found.get(i);
		ReflectionHelpers.setField(face, "mMidPointX", f[0]);
		ReflectionHelpers.setField(face, "mMidPointY", f[1]);
		ReflectionHelpers.setField(face, "mEyesDist", f[2]);
		ReflectionHelpers.setField(face, "mConfidence", f[3]);
	}
}
