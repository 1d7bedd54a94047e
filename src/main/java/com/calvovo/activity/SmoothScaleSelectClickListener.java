/*
 * Marks one smoothing level as selected and sets paintView's draw smooth scale from that index.
 */
package com.calvovo.activity;

import android.view.View;

class SmoothScaleSelectClickListener implements View.OnClickListener {
    final DressupActivity activity;
    private final int smoothIndex;

    SmoothScaleSelectClickListener(DressupActivity activity, int i) {
        this.activity = activity;
        this.smoothIndex = i;
    }

    @Override
    public final void onClick(View view) {
        this.activity.smoothSizeSelect.setSelect(this.smoothIndex);
        // Same step as the brush size: index 1 gives 1.0, index 2 gives 1.5, and index 0 gives
        // 0.5.
        this.activity.paintView.setDrawSmoothScale(1.0f + (((float) (this.smoothIndex - 1)) * 0.5f));
    }
}
