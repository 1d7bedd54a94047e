package com.calvovo.activity;

import android.graphics.Bitmap;

import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader;

class SpaceAvatarLoadCallback implements ImageLoader.ImageCallback {

	final SpaceActivity activity;
	
	SpaceAvatarLoadCallback(final SpaceActivity act) {
		activity = act;
	}
	
	@Override
	public void onImageLoaded(Bitmap bitmap, String path) {
		// A user without an avatar (or a failed download) gives null: the default icon stays.
		if (bitmap == null) return;
		// Scales to 200 px wide keeping the aspect ratio: 400x600 becomes 200x300, then gets the
		// icon mask.
		Bitmap iconBitmap = Bitmap.createScaledBitmap(bitmap, 200, bitmap.getHeight() * 200 / bitmap.getWidth(), true);
		activity.avatarView.setImageBitmap(AppUtil.applyIconMask(activity.activity, iconBitmap));
	}

}
