/*
 * Runs face detection off the main thread on a captured photo. It samples three small skin patches
 * around the detected eye midpoint to fill the activity's forehead, cheek and base skin colours.
 * It then crops a white-backed square around the face, saves a 320x320 copy to photoPath, and asks
 * the activity for landmark points. Every result is written into fields of the activity, and the
 * thread ends by posting what (0 or -1) with the landmark array to resultHandler.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Message;

import com.calvovo.model.MakeupModel;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.FaceDetectUtil;

import java.util.HashMap;

class FaceDetectThread extends Thread {
	final MakeIconActivity activity;
	private final Bitmap bitmap;
	FaceDetectThread(MakeIconActivity activity, Bitmap bitmap){
		this.activity = activity;
		this.bitmap = bitmap;
	}
	public void run(){
		@SuppressWarnings("unchecked")
		HashMap<String, Float> face = (HashMap<String, Float>) FaceDetectUtil.detectFaces(bitmap);
		int result = 0;
		if(face == null){
			result = -1;
		}
		else {
			Float eyesDistance = face.get("eyesDistance");
			Float midPointX = face.get("midPointX");
			Float midPointY = face.get("midPointY");
			//计算肤色
			int size = (int)(eyesDistance/4);
			Bitmap pointSkinColor = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(pointSkinColor);
			// Centred horizontally on the midpoint and starting 2.5 patches above it; midpoint
			// (200,300) with size 20 gives offsets (-190,-250), so the patch covers x 190..210, y
			// 250..270.
			canvas.drawBitmap(bitmap, 0-(midPointX-size*0.5f), 0-(midPointY-size*2.5f), null);
			activity.foreheadColor = MakeupModel.averageSkinColor(pointSkinColor);
			canvas = new Canvas(pointSkinColor);
			// Samples x from midX-2size to midX-size and y from midY+size to midY+2size, one patch
			// below and left of the midpoint in image coordinates.
			canvas.drawBitmap(bitmap, size*2-midPointX, -size-midPointY, null);
			activity.leftCheekColor = MakeupModel.averageSkinColor(pointSkinColor);
			canvas = new Canvas(pointSkinColor);
			// Mirror of the previous patch: x from midX+size to midX+2size, same rows below the
			// midpoint.
			canvas.drawBitmap(bitmap, 0-(midPointX+size), 0-(size+midPointY), null);
			activity.rightCheekColor = MakeupModel.averageSkinColor(pointSkinColor);
			//得到底部肤色
			int sVal = 0;
			// sVal counts the samples whose first channel is above 0 and becomes the divisor; with
			// none it is forced to 1 to avoid dividing by zero. For example, first channels 200,
			// 180 and 0 give 380/2 = 190.
			if(activity.foreheadColor[0] > 0) sVal++;
			if(activity.leftCheekColor[0] > 0) sVal++;
			if(activity.rightCheekColor[0] > 0) sVal++;
			if(sVal == 0) sVal = 1;
			int[] smCol = new int[]{
				(activity.foreheadColor[0]+activity.leftCheekColor[0]+activity.rightCheekColor[0])/sVal,
				(activity.foreheadColor[1]+activity.leftCheekColor[1]+activity.rightCheekColor[1])/sVal,
				(activity.foreheadColor[2]+activity.leftCheekColor[2]+activity.rightCheekColor[2])/sVal,
				(activity.foreheadColor[3]+activity.leftCheekColor[3]+activity.rightCheekColor[3])/sVal
			};
			activity.baseSkinColor = smCol;

			//裁剪图像
			int clipSize = (int) ((Float)face.get("eyesDistance") * 2.5);
			int lX = (int) (clipSize - (Float)face.get("midPointX"));
			int lY = (int) (clipSize - (Float)face.get("midPointY"));
			//裁剪成正方形
			activity.bitmap = Bitmap.createBitmap(clipSize*2, clipSize*2, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(activity.bitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, lX, lY, null);
			BitmapUtil.saveBitmap(Bitmap.createScaledBitmap(activity.bitmap, 320, 320, true), activity.photoPath);
			//识别关键点
			try {
				// Exceptions are only logged; the check below then treats a null or short array as
				// a failed detection.
				activity.landmarkPoints = activity.FindFaceLandmarks(2,2);
			} catch (Exception e) {
				//识别失败
				e.printStackTrace();
			}
			// Fewer than 10 values or a negative first value also counts as failure.
			if(activity.landmarkPoints == null || activity.landmarkPoints.length < 10 || activity.landmarkPoints[0] < 0){
				result = -1;
			}
		}
		Message message = new Message();
		message.what = result;
		// The landmark array is attached even when result is -1, so it may be null.
		message.obj = activity.landmarkPoints;
		activity.resultHandler.sendMessage(message);
	}
}
