/*
 * Image callback that saves an arriving bitmap as a PNG named after the activity's faceName in the
 * icons directory, then reinitialises face data and reloads the icon from the album; a null bitmap
 * is ignored.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;

class SaveBitmapCallback implements com.calvovo.util.ImageLoader.ImageCallback {
	final DressupActivity activity;

	SaveBitmapCallback(DressupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		if (bitmap != null) {
			String	path = (new StringBuilder(String.valueOf(StorageSetup.getIconsPath()))).append("/").append(this.activity.faceName).append(".png").toString();
			BitmapUtil.saveBitmap(bitmap, path);
			this.activity.initFaceData();
			this.activity.loadIconFromAlbum();
		}
	}

}
