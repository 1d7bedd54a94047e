package com.calvovo.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;

import java.util.HashMap;
import java.util.Map;

public class FaceDetectUtil {
    public static Map detectFaces(Bitmap bitmap) {
        Map faceInfo = new HashMap();

        Matrix matrix = new Matrix();

        FaceDetector.Face[] faces = new FaceDetector.Face[1];

        if (bitmap == null) {
            return null;
        }

        // scale down wide pictures before detection, results are scaled back
        int maxFaceWidth = 480;
        int pictureWidth = bitmap.getWidth();
        float resizeScale = 1F;
        if (pictureWidth > maxFaceWidth) {
            resizeScale = (float) maxFaceWidth / pictureWidth;
        }

        matrix.setScale(resizeScale, resizeScale);

        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        resizeScale = 1F / resizeScale;

        // FaceDetector needs an RGB_565 bitmap
        bitmap = scaled.copy(Bitmap.Config.RGB_565, true);
        if (bitmap != null) {
            FaceDetector detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), faces.length);

            int count = detector.findFaces(bitmap, faces);
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (i < faces.length) {
                        FaceDetector.Face face = faces[i];

                        PointF midPoint = new PointF();
                        face.getMidPoint(midPoint);

                        faceInfo.put("eyesDistance", face.eyesDistance() * resizeScale);
                        faceInfo.put("midPointX", midPoint.x * resizeScale);
                        faceInfo.put("midPointY", midPoint.y * resizeScale);
                        break;
                    }
                }
            } else {
                return null;
            }

        } else {
            return null;
        }

        return faceInfo;
    }
}
