/*
 * When the animation ends, sets inFlow and lays out the face editor. In face-edit mode it also
 * makes the face view background transparent and shows the editing controls.
 */
package com.calvovo.activity;

import android.graphics.Color;
import android.view.View;

class ShowPanelsListener extends com.nineoldandroids.animation.AnimatorListenerAdapter {
	final DressupActivity activity;

	ShowPanelsListener(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
		this.activity.inFlow = true;
		this.activity.layoutEditFace();
		if (this.activity.inFaceEdit) {
			this.activity.faceView.setBackgroundColor(Color.TRANSPARENT);
			this.activity.makeBtn.setVisibility(View.VISIBLE);
			this.activity.tabBar.setVisibility(View.VISIBLE);
			this.activity.flowView.setVisibility(View.VISIBLE);
			this.activity.maskImageView.setVisibility(View.VISIBLE);      
			this.activity.saveBtn.setVisibility(View.VISIBLE);
			this.activity.remakeBtn.setVisibility(View.VISIBLE);
			this.activity.compareBtn.setVisibility(View.VISIBLE);
			// The request button shows only when itemParams holds item_id and fromReqPs is false.
			this.activity.requestPsBtn.setVisibility(!this.activity.itemParams.containsKey("item_id") || this.activity.fromReqPs ? View.GONE : View.VISIBLE);
		}
	}
}
