/*
 * Marks one brush size as selected and sets paintView's draw size scale from that index.
 */
package com.calvovo.activity;

import android.view.View;

class ScaleSelectClickListener implements View.OnClickListener {
    final DressupActivity activity;
    private final int sizeIndex;

    ScaleSelectClickListener(DressupActivity activity, int i) {
        this.activity = activity;
        this.sizeIndex = i;
    }

    @Override
    public final void onClick(View view) {
        this.activity.brushSizeSelect.setSelect(this.sizeIndex);
        // Scale grows by 0.5 per step: index 1 gives 1.0, index 3 gives 2.0, and index 0 gives
        // 0.5.
        this.activity.paintView.setDrawSizeScale(1.0f + (((float) (this.sizeIndex - 1)) * 0.5f));
    }
}
