/*
 * Acts only on release: showLoading runs first and then startFilterTask, and nothing happens while
 * the bar is dragged. Unlike VerticalSeekBarListener, it does not check for a pending job.
 */
package com.calvovo.activity;

import android.widget.SeekBar;

class StartSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final DressupActivity activity;

    StartSeekBarListener(DressupActivity activity) {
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
        this.activity.showLoading();
        this.activity.startFilterTask();
    }
}
