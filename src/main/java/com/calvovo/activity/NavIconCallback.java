/*
 * Image-load callback used when the category nav bar is built. The view is looked up by tag, so
 * only a view still inside catNavbar receives the icon.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvovo.util.ImageLoader.ImageCallback;

// Puts a category icon on the nav bar view tagged with the key it was loaded under.
class NavIconCallback implements ImageCallback {
	final SearchResourceActivity activity;

	NavIconCallback(SearchResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String tag) {
		ImageView imageView = (ImageView) activity.catNavbar.findViewWithTag(tag);
		// A null bitmap, or a tag that no longer matches a view, leaves the nav bar unchanged.
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
