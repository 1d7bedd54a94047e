/*
 * Receives a picture loaded for AlbumDetailHandler and puts it, 100 px wide and masked by
 * AppUtil.applyIconMask, into imageView of the handler's activity.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader;

class AlbumPosterAvatarCallback implements ImageLoader.ImageCallback {
	final AlbumDetailHandler holder;

	AlbumPosterAvatarCallback(AlbumDetailHandler holder) {
		this.holder = holder;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String path) {
		if (bitmap != null) {
			// Keeps the aspect ratio, e.g. 300x450 becomes 100x150; a null bitmap leaves the old
			// image.
			Bitmap ScalePic = Bitmap.createScaledBitmap(bitmap, 100,
					bitmap.getHeight() * 100 / bitmap.getWidth(), true);
			holder.activity.imageView.setImageBitmap(AppUtil.applyIconMask(
					holder.activity.context, ScalePic));
		}
	}
}
