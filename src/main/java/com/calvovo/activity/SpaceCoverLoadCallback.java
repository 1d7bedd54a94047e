/*
 * Scales a downloaded cover image to 400 px wide, keeping its aspect ratio (800x600 becomes
 * 400x300), and shows it as the space header background.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

import com.calvovo.util.ImageLoader;

class SpaceCoverLoadCallback implements ImageLoader.ImageCallback {

	final SpaceActivity activity;
	
	SpaceCoverLoadCallback(final SpaceActivity act) {
		activity = act;
	}
	
	@Override
	public void onImageLoaded(Bitmap bitmap, String path) {
		Bitmap coverBitmap = Bitmap.createScaledBitmap(bitmap, 400, bitmap.getHeight() * 400 / bitmap.getWidth(), true);
		activity.headerBgView.setImageBitmap(coverBitmap);
	}

}
