/*
 * Switches to the filter panel. It hides the filter and capture views, shows the filter bar, and
 * shows the filter image only when a filter is chosen. It then loads the list, checks the selected
 * entry, hides loading and swaps the backgrounds of the two switch buttons.
 */
package com.calvovo.activity;

import android.view.View;
import android.widget.ImageView;

import com.calvovo.R;

class ShowFilterRunnable implements Runnable {
	final DressupActivity activity;
	
	ShowFilterRunnable(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.hideFilterAndCapture();
	    this.activity.filterBar.setVisibility(View.VISIBLE);
	    if (this.activity.filterIndex > -1)
	      this.activity.filterImageView.setVisibility(View.VISIBLE);
	    this.activity.loadFilterList();
	    
	    for (int i = 0; i < this.activity.filterViews.size(); i++) {
	    	ImageView checked = (ImageView) ((View) this.activity.filterViews.get(i)).findViewById(R.id.selected);
	    	// Entry i stands for filter i-1, so entry 0 is checked when filterIndex is -1.
	    	checked.setVisibility(this.activity.filterIndex == i - 1 ? View.VISIBLE : View.GONE);
	    }
	    
	    this.activity.hideLoading();
	    this.activity.filterSwitchBtn.setBackgroundResource(R.drawable.btn_red_roundbg);
	    this.activity.skinSwitchBtn.setBackgroundResource(R.drawable.btn_red_roundbg_black);
	}
}
