/*
 * Writes the given bitmap to the given path through BitmapUtil, which lets callers start the write
 * off their own thread.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

import com.calvovo.util.BitmapUtil;

class SaveBitmapThread extends Thread {
	private final Bitmap bitmap;
	private final String path;
	final DressupActivity activity;
	
	SaveBitmapThread(DressupActivity activity, Bitmap bm, String out) {
		this.activity = activity;
		this.bitmap = bm;
		this.path = out;
	}
	
	@Override
	public void run() {
		BitmapUtil.saveBitmap(this.bitmap, this.path);
	}

}
