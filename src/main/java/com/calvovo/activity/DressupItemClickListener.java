/*
 * Takes the tapped entry from necklaceItems by index and copies its resplus_id and big URL into
 * the dressup screen's poster fields, with poster type 12. It then starts the poster task.
 */
package com.calvovo.activity;

import android.view.View;

import java.util.Map;

/**
 * 饰品子分类点击事件监听
 *
 */
class DressupItemClickListener implements View.OnClickListener
{

    final DressupActivity activity;
    private final int index;

    DressupItemClickListener(DressupActivity dressupactivity, int i)
    {
        super();
        activity = dressupactivity;
        index = i;
    }

    public void onClick(View v)
    {
    	activity.libIndex = index;
		activity.posterType = 12;
		// resplus_id must be a numeric string, or parseInt throws NumberFormatException.
		activity.posterResplusId = 
				Integer.parseInt((String)((Map)activity.necklaceItems.get(
						index)).get("resplus_id"));
		activity.posterUrl = 
				(String)((Map)activity.necklaceItems.get(
						index)).get("big");
		activity.startPosterTask();
    }

}
