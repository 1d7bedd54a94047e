/*
 * Image-load callback that hides the loading indicator, then stores the current library selection
 * in the slot that matches the activity's poster type and applies the loaded bitmap there.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

class CategoryBitmapCallback implements com.calvovo.util.ImageLoader.ImageCallback {
	final DressupActivity activity;
	
	CategoryBitmapCallback(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		this.activity.hideLoading();
		// the item is recorded only now, allowed (resource_lib_check) and applied
		if (this.activity.posterType == 11) {
			this.activity.glassIndex = this.activity.libIndex;
			this.activity.applyGlass(bitmap);
		} else if (this.activity.posterType == 12) {
			this.activity.necklaceIndex = this.activity.libIndex;
			this.activity.applyNecklace(bitmap);
		} else if (this.activity.posterType == 21) {
			this.activity.posterIndex = this.activity.libIndex;
			this.activity.applyPoster(bitmap);
		}
		
	}
	
}
