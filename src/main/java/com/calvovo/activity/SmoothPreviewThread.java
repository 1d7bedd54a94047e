/*
 * Builds the skin-tone preview off the UI thread. It reuses smooth.png from the makeup folder, or
 * first creates it by scaling the face icon to 320x320 and saving it. The blended result is
 * written to iconFilter.png before beautyHandler is messaged. Any exception is printed and no
 * message is sent.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;

class SmoothPreviewThread extends Thread {
	final DressupActivity activity;
	
	SmoothPreviewThread(DressupActivity activity) {
		this.activity = activity;
	}
	
	  @Override
	  public void run()
	  {
	    try {
	      Bitmap srcBitmap = BitmapFactory.decodeFile(StorageSetup.getMakeupPath() + "/smooth.png");
	      if (srcBitmap == null) {
	        Bitmap faceBitmap = BitmapFactory.decodeFile(StorageSetup.getIconsPath() + "/" + this.activity.faceName + ".png");
	        srcBitmap = BitmapUtil.scaleBitmap(faceBitmap, 320, 320);
	        BitmapUtil.saveBitmap(srcBitmap, StorageSetup.getMakeupPath() + "/smooth.png");
	        faceBitmap.recycle();
	      }

	      // Maps skin bar progress to blend strength: progress 0 gives 0.5 and progress 50 gives
	      // 1.0.
	      double strength = 1.0D * (this.activity.skinBar.getProgress() + 50) / 100.0D;
		  srcBitmap = this.activity.blendSkinColor(srcBitmap, this.activity.skinColorSample, this.activity.skinColorAvg, strength);
	      BitmapUtil.saveBitmap(srcBitmap, StorageSetup.getMakeupPath() + "/iconFilter.png");
	      Message msg = new Message();
	      // An empty message tells beautyHandler that the blended preview has been written to
	      // iconFilter.png.
	      this.activity.beautyHandler.sendMessage(msg);
	    } catch (Exception ex) {
	      ex.printStackTrace(); 
	    }
	  }
}
