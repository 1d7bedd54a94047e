package com.calvovo.activity;

import android.view.View;

/**
 * 头饰子分类点击事件监听器
 *
 */
class DressupSubcategoryClickListener implements View.OnClickListener
{

    final DressupActivity activity;
    private final int index;

    DressupSubcategoryClickListener(DressupActivity dressupactivity, int i)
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
    		activity.filterIndex = index;
    		activity.onFilterSelected();
    	}
    }

}
