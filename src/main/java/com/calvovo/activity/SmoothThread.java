/*
 * Runs skin smoothing off the UI thread. While hasSaved is false, it first writes a 320x320 copy
 * of the face icon to smooth_tmp.png and sets the flag. It then smooths at a level taken from the
 * smooth bar. On OutOfMemoryError it saves the plain scaled icon as smooth.png instead.
 * smoothHandler is messaged in both cases.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;

class SmoothThread extends Thread {
	final DressupActivity activity;
	
	SmoothThread(DressupActivity activity) {
		this.activity = activity;
	}
	
  @Override
  public void run() {
    if (!this.activity.hasSaved) {
      Bitmap srcBitmap = BitmapFactory.decodeFile(StorageSetup.getIconsPath() + "/" + this.activity.faceName + ".png");
      srcBitmap = BitmapUtil.scaleBitmap(srcBitmap, 320, 320);
      BitmapUtil.saveBitmap(srcBitmap, StorageSetup.getMakeupPath() + "/smooth_tmp.png");
      srcBitmap.recycle();

      this.activity.hasSaved = true;
    }

    try {
      // Integer division maps progress to level: 150 gives 20, 75 gives 10, and 7 gives 0.
      int level = this.activity.smoothBar.getProgress() * 20 / 150;
      this.activity.Smooth(level);
    } catch (OutOfMemoryError e) {
      Bitmap srcBitmap = BitmapFactory.decodeFile(StorageSetup.getIconsPath() + "/" + this.activity.faceName + ".png");
      srcBitmap = BitmapUtil.scaleBitmap(srcBitmap, 320, 320);
      BitmapUtil.saveBitmap(srcBitmap, StorageSetup.getMakeupPath() + "/smooth.png");
      srcBitmap.recycle();
    }

    Message msg = new Message();
    this.activity.smoothHandler.sendMessage(msg);
  }
}
