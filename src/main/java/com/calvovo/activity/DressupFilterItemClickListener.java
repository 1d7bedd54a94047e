/*
 * Click listener for one filter item in DressupActivity, holding that item's index from
 * construction and passing it on through filterIndex.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * 滤镜点击事件监听器
 *
 */
class DressupFilterItemClickListener implements View.OnClickListener
{

    final DressupActivity activity;
    private final int index;

    DressupFilterItemClickListener(DressupActivity dressupactivity, int i)
    {
        super();
        activity = dressupactivity;
        index = i;
    }

    public void onClick(View v)
    {
    	// Clicks are ignored while the loading image is visible.
    	if(activity.loadingImageView.getVisibility() != View.VISIBLE)
    	{
    		// filterIndex is written before onFilterSelected is called, so the call runs after the
    		// tapped index is stored.
    		activity.filterIndex = index;
    		activity.onFilterSelected();
    	}
    }

}
