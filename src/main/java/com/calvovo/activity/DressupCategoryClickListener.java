/*
 * Stores the tapped category's index in libIndex before calling onPosterSelected, so the index is
 * already set when that call runs.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * 饰品分类点击事件监听
 *
 */
class DressupCategoryClickListener implements View.OnClickListener
{

    final DressupActivity activity;
    private final int index;

    DressupCategoryClickListener(DressupActivity dressupactivity, int i)
    {
        super();
        activity = dressupactivity;
        index = i;
    }

    public void onClick(View v)
    {
    	activity.libIndex = index;
    	activity.onPosterSelected();
    }

}
