/*
 * Only letting go of the bar has an effect. Progress changes while dragging are ignored, so the
 * filter task runs once per drag.
 */
package com.calvovo.activity;

import android.widget.SeekBar;

// When the strength bar is let go, the chosen filter is applied again at the new strength.
class FilterSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final EditResourceActivity activity;

	FilterSeekBarListener(EditResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// With a negative index no filter task is started.
		if (activity.selectedFilterIndex > -1) {
			activity.startFilterTask();
		}
	}
}
