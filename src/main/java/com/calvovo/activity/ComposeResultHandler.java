/*
 * Handler that rebuilds the displayed image once a face composite is ready. It crops the stored
 * photo to the screen's aspect ratio, keeping the centre, and draws the processed face over it. It
 * then shows the result in the filter view and either hands off to filter rendering or just hides
 * loading, and finally deletes the temporary clone files.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;

import java.io.File;

class ComposeResultHandler extends Handler {
	final DressupActivity activity;
	
	ComposeResultHandler(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		// If the flow was left while processing ran, the result is ignored and only loading is
		// hidden.
		if (!activity.inFlow) {
			activity.hideLoading();
		} else {
			String resultPath = (new StringBuilder(String.valueOf(StorageSetup.getTmpPath()))).append("/filterFaceResult.png").toString();
			Bitmap faceBitmap = BitmapFactory.decodeFile(resultPath);
			// The margin is twice the scaled eye distance, so the face image is placed that far up
			// and left of the scaled midpoint; e.g. eyeDistance 60, faceScale 2 and faceMidX 400
			// give margin 60 and left 140.
			float margin = 1.0F * (float)activity.eyeDistance / (float)activity.faceScale * 2.0F;
			float left = 1.0F * (float)activity.faceMidX / (float)activity.faceScale - margin;
			float top = 1.0F * (float)activity.faceMidY / (float)activity.faceScale - margin;
			Bitmap photo = BitmapFactory.decodeFile(activity.resPhotoPath);
			// crop the photo width to the screen's aspect ratio
			float width = 1.0F * (float)photo.getHeight() * 1.0F * (float)AppUtil.getScreenWidth(activity.activity) / (float)AppUtil.getScreenHeight(activity.activity);
			Bitmap composed = Bitmap.createBitmap((int)width, photo.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(composed);
			// The negative x offset centres the crop: photo height 1600 on a 1080x1920 screen
			// gives width 900, so a 1200-wide photo is drawn at x -150, trimming 150 from each
			// side.
			canvas.drawBitmap(photo, 0.0F - (1.0F * (float)photo.getWidth() - width) / 2.0F, 0.0F, null);
			canvas.drawBitmap(faceBitmap, left, top, null);
			// Both sources are recycled only after being drawn, because the canvas has already
			// written their pixels into the composed bitmap.
			photo.recycle();
			faceBitmap.recycle();
			activity.iconFilterImageView.setImageBitmap(composed);
			activity.iconFilterImageView.setVisibility(View.VISIBLE);
			activity.updateFaceAlpha();
			activity.maskImageView.setVisibility(View.GONE);
			activity.iconFilterImageView.setAlpha(1.0F);
			if (activity.filterApplied && activity.filterIndex > -1) {
				activity.hideFilterAndCapture();
				activity.startFilterRender();
			} else {
				activity.hideLoading();
			}
			
			(new File((new StringBuilder(String.valueOf(StorageSetup.getTmpPath()))).append("/seamlessClone_dst.png").toString())).delete();
			(new File((new StringBuilder(String.valueOf(StorageSetup.getTmpPath()))).append("/seamlessClone_src.png").toString())).delete();
			(new File((new StringBuilder(String.valueOf(StorageSetup.getTmpPath()))).append("/seamlessClone_mask.png").toString())).delete();
		}
	}
	
}
