/*
 * Runnable that polls every 500 ms for the makeup image file. Once the file appears, it hides
 * loading and, if the flow is still active, shows the image and records the model's result path.
 */
package com.calvovo.activity;

import android.graphics.BitmapFactory;
import android.view.View;

import com.calvovo.model.StorageSetup;

import java.io.File;

class MakeupPollTask implements Runnable {
	final DressupActivity activity;
	
	MakeupPollTask(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		try {
			String makeupPath = (new StringBuilder(String.valueOf(StorageSetup.getMakeupPath()))).append("/makeup.png").toString();
			File makeupFile = new File(makeupPath);
			// There is no retry limit; the task reposts itself for as long as the file is missing.
			if (!makeupFile.exists()) {
				// poll again until the makeup image has been written
				activity.delayHandler.postDelayed(this, 500L);
			} else {
				activity.hideLoading();
				// Loading is hidden even after the flow has ended, but the image is only displayed
				// while inFlow is true.
				if (activity.inFlow) {
					activity.makeupTip = activity.makeupModel.getResultPath();
					activity.makeupBitmap = BitmapFactory.decodeFile(makeupPath);
					activity.makeupImageView.setVisibility(View.VISIBLE);
					activity.makeupImageView.setBitmap(activity.makeupBitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
