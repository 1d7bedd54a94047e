/*
 * Click listener for one glasses item. It stores the item index, poster type 11, the item's
 * resplus_id and its "big" URL on the activity, and these fields are set before startPosterTask is
 * called.
 */
package com.calvovo.activity;

import android.view.View;

class ResplusItemClickListener implements View.OnClickListener {
    final DressupActivity activity;
    private final int index;

    ResplusItemClickListener(DressupActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        activity.libIndex = index;
        activity.posterType = 11;
        // parseInt throws NumberFormatException if resplus_id is missing or not a whole number.
        // The poster task then does not start.
        activity.posterResplusId = Integer.parseInt(activity.glassItems.get(index).get("resplus_id"));
        activity.posterUrl = activity.glassItems.get(index).get("big");
        activity.startPosterTask();
    }
}
