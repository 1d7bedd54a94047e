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
		if (this.activity.posterType == 11) {
			this.activity.applyGlass(bitmap);
		} else if (this.activity.posterType == 12) {
			this.activity.applyNecklace(bitmap);
		} else if (this.activity.posterType == 21) {
			this.activity.applyPoster(bitmap);
		}
		
	}
	
}
