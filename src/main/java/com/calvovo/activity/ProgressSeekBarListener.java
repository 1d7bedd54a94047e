package com.calvovo.activity;

import android.view.View;
import android.widget.SeekBar;

import com.calvovo.view.ToastUtil;

class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final DressupActivity activity;

    ProgressSeekBarListener(DressupActivity activity) {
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
        // While a job is still loading, the bar snaps back to the last accepted
        // level and the change is refused.
        if (this.activity.loadingImageView.getVisibility() == View.VISIBLE) {
            this.activity.smoothBar.setProgress(this.activity.savedSmoothLevel);
            ToastUtil.showToast(this.activity.activity, "处理中，请稍后操作", "error");
            return;
        }
        // Only an accepted release updates savedSmoothLevel, which is the value restored when a
        // release is refused.
        this.activity.savedSmoothLevel = this.activity.smoothBar.getProgress();
        this.activity.previewReady = true;
        this.activity.showLoading();
        this.activity.startFilterPreview();
    }
}
