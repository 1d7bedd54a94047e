/*
 * Image loader callback that scales a loaded bitmap and shows it masked in the matching row. The
 * row ImageView is looked up by tag only when the image arrives, so if no view carries that tag by
 * then, the image is dropped.
 */
package com.calvovo.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader.ImageCallback;

// Puts a user's masked icon on the row view of list tagged with the key it was loaded under (the
// favourites and the search results).
class FavIconCallback implements ImageCallback {
	final Context context;
	final View list;

	FavIconCallback(Context context, View list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String tag) {
		ImageView imageView = (ImageView) list.findViewWithTag(tag);
		if (imageView != null && bitmap != null) {
			// Width is fixed at 100 and height keeps the aspect ratio, for example 200x300 becomes
			// 100x150, with integer division rounding down.
			imageView.setImageBitmap(AppUtil.applyIconMask(context, Bitmap.createScaledBitmap(bitmap, 100, 100 * bitmap.getHeight() / bitmap.getWidth(), true)));
		}
	}
}
