/*
 * The constructor reads the image view's matrix and padding on the creating thread, so the mapping
 * matches the screen at the moment the thread was made. run then does the bitmap work and the file
 * write away from that thread.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Message;

import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;

import java.io.File;

/**
 * Saves the picture as shown (filtered or not) with the sticker layer on it to the save folder,
 * then hands saveHandler the file's path, or null if that failed. The layer is a capture of the
 * screen over the image view, so it is drawn back through the inverse of the view's image matrix.
 */
class SaveImageThread extends Thread {
	final EditResourceActivity activity;
	private final Bitmap stickerLayer;
	private final Matrix layerToImage = new Matrix();

	SaveImageThread(EditResourceActivity activity, Bitmap stickerLayer) {
		this.activity = activity;
		this.stickerLayer = stickerLayer;
		// invert maps layer pixels, which are screen-relative, back to bitmap pixels; if the
		// matrix cannot be inverted, layerToImage stays the identity.
		activity.resultImageView.getImageMatrix().invert(layerToImage);
		// preTranslate removes the padding before the inverse is applied. With padding 10,20 and
		// an identity image matrix, layer pixel 10,20 maps to bitmap pixel 0,0.
		layerToImage.preTranslate(-activity.resultImageView.getPaddingLeft(), -activity.resultImageView.getPaddingTop());
	}

	@Override
	public void run() {
		String path = null;
		try {
			Bitmap base = activity.filterApplied ? activity.resultBitmap : activity.sourceBitmap;
			// Drawing goes onto a mutable ARGB_8888 copy, so the activity's own bitmap is left
			// untouched.
			Bitmap out = base.copy(Bitmap.Config.ARGB_8888, true);
			if (stickerLayer != null) {
				new Canvas(out).drawBitmap(stickerLayer, layerToImage, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				stickerLayer.recycle();
			}
			new File(AppUtil.getSaveDir()).mkdirs();
			path = AppUtil.getSaveDir() + "/" + AppUtil.newFileName() + ".jpg";
			BitmapUtil.saveBitmap(out, path);
			out.recycle();
			// A save that left no file is reported as null, just like one that threw.
			if (!new File(path).isFile()) {
				path = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			path = null;
		}
		Message message = new Message();
		message.obj = path;
		activity.saveHandler.sendMessage(message);
	}
}
