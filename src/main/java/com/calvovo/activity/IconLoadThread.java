/*
 * Prepares the makeup model on a background thread from the face icon PNG and the face points. A
 * makeupIndex above zero starts model makeup makeupIndex-1, and the tip-hiding runnable and a
 * MakeupPollTask are scheduled half a second later. The final post clears preparing on the delay
 * handler's thread rather than this one. When makeupIndex is 0, that post also hides the loading
 * view.
 */
package com.calvovo.activity;

import com.calvovo.model.StorageSetup;

class IconLoadThread extends Thread {
	final DressupActivity activity;
	
	IconLoadThread(DressupActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void run() {
        this.activity.makeupModel.prepare(this.activity.context, StorageSetup.getIconsPath() + "/" + this.activity.faceName + ".png", this.activity.facePointsArray);
        if (this.activity.makeupIndex > 0) {
        	this.activity.makeupModel.startMakeup(this.activity.makeupIndex - 1);           
        	this.activity.delayHandler.postDelayed(this.activity.hideTipRunnable, 500L);
        	this.activity.delayHandler.postDelayed(new MakeupPollTask(this.activity), 500L);
        }
        // prepare has ended: the loading view goes, or once the run above has written makeup.png
        this.activity.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.preparing = false;
                if (activity.makeupIndex == 0) {
                    activity.hideLoading();
                }
            }
        });
    }
}
