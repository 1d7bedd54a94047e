/*
 * Fills the mask list and checks the selected entry. It copies maskIndex and drawBitmap into the
 * saved fields, hides loading, deactivates and refreshes the rotate view, and shows the mask
 * panel.
 */
package com.calvovo.activity;

import android.view.View;
import android.widget.ImageView;

import com.calvovo.R;

class SelectItemsRunnable implements Runnable {
	final DressupActivity activity;
	
	SelectItemsRunnable(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.populateMaskList();
		for (int i = 0; i < this.activity.maskViews.size(); i++) {
			ImageView checked = (ImageView) ((View) this.activity.maskViews.get(i)).findViewById(R.id.selected);
			// When item_id is present, list position i stands for mask index i-1, so position 0 is
			// checked when maskIndex is -1.
			checked.setVisibility(this.activity.maskIndex == ( this.activity.itemParams.containsKey("item_id") ? i - 1 : i ) ? View.VISIBLE : View.GONE);
		}
		this.activity.savedMaskIndex = this.activity.maskIndex;
		this.activity.savedDrawBitmap = this.activity.drawBitmap;
		this.activity.hideLoading();
		this.activity.iconRotateView.active = false;
		this.activity.iconRotateView.refresh();
	    this.activity.showMaskPanel(true);
	}
}
