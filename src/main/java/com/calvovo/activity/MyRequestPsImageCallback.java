/*
 * ImageLoader callback that looks up the list ImageView tagged with the loaded path. It shows the
 * bitmap scaled to 300 px wide with the aspect ratio kept.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvovo.util.ImageLoader;

class MyRequestPsImageCallback implements ImageLoader.ImageCallback {
	final MyRequestPsActivity.RequestAdapter adapter;

	MyRequestPsImageCallback(MyRequestPsActivity.RequestAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String path) {
		ImageView imageView = (ImageView) adapter.activity.listView
				.findViewWithTag(path);
		if (imageView != null && bitmap != null) {
			// The height uses integer math: a 600 by 400 bitmap becomes 400 * 300 / 600 = 200 px
			// high.
			Bitmap ScalePic = Bitmap.createScaledBitmap(bitmap, 300, bitmap
					.getHeight() * 300 / bitmap.getWidth(), true);
			imageView.setImageBitmap(ScalePic);
		}
	}
}
