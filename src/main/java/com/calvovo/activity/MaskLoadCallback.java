/*
 * Callback for a mask image load. A loaded bitmap is combined through combineMask with the bitmap
 * captured at construction, while a failed load (null bitmap) shows the refresh button instead;
 * the cache name is not used.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.calvovo.util.ImageLoader;

class MaskLoadCallback implements ImageLoader.ImageCallback {
	final DressupActivity activity;
	
	private final Bitmap bitmap;
	
	/**
	 * The bitmap given here is passed on together with the loaded one.
	 */
	MaskLoadCallback(DressupActivity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}
	
    @Override
    public void onImageLoaded(Bitmap photoBitmap, String photoCacheName) {
      if (photoBitmap != null) {
    	  this.activity.combineMask(this.bitmap, photoBitmap);
      } else {
    	  this.activity.refreshBtn.setVisibility(View.VISIBLE);
      }
    }
}
