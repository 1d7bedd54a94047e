/*
 * Caps the activity's capture at 800 pixels wide and stores the scaled copy back in captureBitmap.
 * It then applies the current filter off the UI thread and hands the filtered bitmap to
 * filterRenderHandler.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.os.Message;

import com.calvovo.util.BitmapUtil;

class ScaleBitmapThread extends Thread {
	final DressupActivity activity;
	
	ScaleBitmapThread(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (this.activity.captureBitmap.getWidth() > 800) {
			this.activity.captureBitmap = BitmapUtil.scaleBitmap(this.activity.captureBitmap, 800f/this.activity.captureBitmap.getWidth());
		}
		Bitmap bmFlow = this.activity.applyFilter(this.activity.captureBitmap);
		// The result reaches filterRenderHandler as what 0, with the bitmap in obj.
		Message msg = this.activity.filterRenderHandler.obtainMessage(0);
		msg.obj = bmFlow;
		this.activity.filterRenderHandler.sendMessage(msg);
	}
}
