/*
 * Handles release of the vertical filter bar. A release while loadingImageView is visible is
 * undone. Any other release stores the new level, sets the preview flags and starts a filter task.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.view.ToastUtil;
import com.calvovo.view.VerticalSeekBar;

class VerticalSeekBarListener implements VerticalSeekBar.OnVerticalSeekBarChangeListener {
    final DressupActivity activity;

    VerticalSeekBarListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(VerticalSeekBar seekBar) {
        // While a job is loading, the bar returns to savedFilterLevel and the move is refused.
        if (this.activity.loadingImageView.getVisibility() == View.VISIBLE) {
            this.activity.filterBar.setProgress(this.activity.savedFilterLevel);
            ToastUtil.showToast(this.activity.activity, "处理中，请稍后操作", "error");
            return;
        }
        // savedFilterLevel changes only on an accepted release, so a refused release returns to
        // the level that last started a task.
        this.activity.savedFilterLevel = this.activity.filterBar.getProgress();
        this.activity.needsRedraw = true;
        // skinBar's level is captured at the same moment, so the task gets both levels as of this
        // release.
        this.activity.skinProgress = this.activity.skinBar.getProgress();
        this.activity.previewReady = true;
        this.activity.filterApplied = true;
        // Loading is shown before the task starts, and the check above refuses releases while
        // loadingImageView stays visible.
        this.activity.showLoading();
        this.activity.startFilterTask();
    }
}
