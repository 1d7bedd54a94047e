/*
 * Acts only when the finger lifts: applySkinTone runs once per release, and progress changes while
 * dragging do nothing.
 */
package com.calvovo.activity;

import android.widget.SeekBar;

class FinishSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final DressupActivity activity;

    FinishSeekBarListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.activity.applySkinTone();
    }
}
