package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader.ImageCallback;

// Puts a user's masked icon on the row view tagged with the key it was loaded under.
class SearchIconCallback implements ImageCallback {
	final SearchResourceActivity.ResourceAdapter adapter;

	SearchIconCallback(SearchResourceActivity.ResourceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String tag) {
		ImageView imageView = (ImageView) adapter.owner.listView.findViewWithTag(tag);
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(AppUtil.applyIconMask(adapter.owner, Bitmap.createScaledBitmap(bitmap, 100, 100 * bitmap.getHeight() / bitmap.getWidth(), true)));
		}
	}
}
