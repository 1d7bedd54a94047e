/*
 * Takes the loaded resource photo, saves a copy to tmp_res.jpg on another thread, and sizes the
 * mask view to the scaled photo, centred. With hasMask set, the mask image is loaded. Otherwise
 * the mask view is cleared and hidden, and the photo is set up directly. A null bitmap shows the
 * refresh button instead.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader;

class ResourceLoadCallback implements ImageLoader.ImageCallback {
	final DressupActivity activity;
	
	ResourceLoadCallback(DressupActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onImageLoaded(Bitmap photoBitmap, String photoCacheName) {
      if (photoBitmap != null) {
    	this.activity.resPhotoPath = StorageSetup.getTmpPath() + "/tmp_res.jpg";
    	this.activity.saveBitmapAsync(photoBitmap, this.activity.resPhotoPath);
      	// faceScale is the ratio of screen height to photo height, and the 1.0f factor forces
      	// float division. For example, a 1280 screen over a 640 photo gives 2.0, so scaleWidth is
      	// twice the photo width, truncated to an int.
      	this.activity.faceScale = 1.0f * AppUtil.getScreenHeight(this.activity.context) / photoBitmap.getHeight();
      	int scaleWidth = (int) (photoBitmap.getWidth() * this.activity.faceScale);
      	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(scaleWidth, AppUtil.getScreenHeight(this.activity.context));
      	params2.setMargins((AppUtil.getScreenWidth(this.activity.context) - scaleWidth) / 2, 0, (AppUtil.getScreenWidth(this.activity.context) - scaleWidth) / 2, 0);
      	this.activity.maskImageView.setLayoutParams(params2);
        if (this.activity.hasMask) {
        	this.activity.loadMaskImage(photoBitmap);
        } else {
        	this.activity.maskImageView.setImageBitmap(null);
        	this.activity.maskImageView.setVisibility(View.GONE);
        	this.activity.setupPhoto(photoBitmap);
        }
      } else {
    	this.activity.refreshBtn.setVisibility(View.VISIBLE);
      }
    }
}
