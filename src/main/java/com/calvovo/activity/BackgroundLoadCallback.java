/*
 * Takes the loaded background photo, saves a copy to tmp_bg.jpg on another thread, and shows it in
 * both the background and comparison views. Both views are sized to fill the screen height at the
 * photo's aspect ratio and centred horizontally, and then the big image is loaded. A null bitmap
 * changes nothing.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader;

class BackgroundLoadCallback implements ImageLoader.ImageCallback {
	final DressupActivity activity;
	
	BackgroundLoadCallback(DressupActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onImageLoaded(Bitmap photoBitmap, String photoCacheName) {
        if (photoBitmap != null) {
        	this.activity.facePhotoPath = StorageSetup.getTmpPath() + "/tmp_bg.jpg";
        	this.activity.saveBitmapAsync(photoBitmap, this.activity.facePhotoPath);
        	// The width is scaled by screen height over photo height. For example, a 600x800 photo
        	// on a 1280-high screen gives a width of 600*1280/800 = 960.
        	int scaleWidth = photoBitmap.getWidth() * AppUtil.getScreenHeight(this.activity.context) / photoBitmap.getHeight();
      	    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(scaleWidth, AppUtil.getScreenHeight(this.activity.context));
      	    // Equal left and right margins centre the view. They are negative when the scaled
      	    // width exceeds the screen width: a 720-wide screen and a width of 960 give -120 on
      	    // each side.
      	    params2.setMargins((AppUtil.getScreenWidth(this.activity.context) - scaleWidth) / 2, 0, (AppUtil.getScreenWidth(this.activity.context) - scaleWidth) / 2, 0);
      	 	this.activity.bgImageView.setLayoutParams(params2);
      	 	this.activity.compImageView.setLayoutParams(params2);
        	this.activity.bgImageView.setImageBitmap(photoBitmap);
      	 	this.activity.compImageView.setImageBitmap(photoBitmap);
      	 	this.activity.loadBigImage();
        } 
    }
}
