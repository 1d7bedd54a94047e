/*
 * Switches cameraId between 0 and 1 on each tap and moves the screen to match. The tap changes the
 * button background, the position of the half-width test icon square, the intro image, and a 300
 * ms slide of the camera, frame and position label. Id 0 puts the icon on the right half with the
 * camera views at their home position, and id 1 swaps both. Only the cameraId field changes; no
 * camera is reopened here.
 */
package com.calvovo.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

class ToggleCameraPanelListener implements View.OnClickListener {
	final MakeCameraActivity activity;
	ToggleCameraPanelListener(MakeCameraActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// The icon side is half the screen width; a 1080 px wide screen gives a 540 px square.
		int size = (int)(AppUtil.getScreenWidth(activity.activity) * 0.5);
		// Any cameraId other than 0 takes the else branch and is reset to 0.
		if(activity.cameraId == 0){
			activity.cameraId = 1;
			activity.camPosButton.setBackgroundResource(R.drawable.ic_cam_right);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
			// Id 1 places the icon at the left edge, 65 dp below the top.
			params.setMargins(0, AppUtil.dipToPx(activity.activity, 65), 0, 0);
			activity.testIconLayout.setLayoutParams(params);
			activity.introImageView.setImageResource(R.drawable.ic_intro_left);
			com.nineoldandroids.animation.AnimatorSet as = new com.nineoldandroids.animation.AnimatorSet();
			// Slides right by half the screen width, 0 to 540 px on a 1080 px screen; animations
			// start from fixed values, not the views' current offsets.
			as.playTogether(com.nineoldandroids.animation.ObjectAnimator.ofFloat(activity.cameraLayout, "translationX", new float[]{0, AppUtil.getScreenWidth(activity.activity)*0.5f}),
				com.nineoldandroids.animation.ObjectAnimator.ofFloat(activity.frameLayout, "translationX", new float[]{0, AppUtil.getScreenWidth(activity.activity)*0.5f}),
				com.nineoldandroids.animation.ObjectAnimator.ofFloat(activity.posLabel, "translationX", new float[]{0, AppUtil.getScreenWidth(activity.activity)*0.5f}));
			as.setDuration(300).start();
		}
		else {
			activity.cameraId = 0;
			activity.camPosButton.setBackgroundResource(R.drawable.ic_cam_left);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
			// Id 0 places the icon's left edge at the screen's horizontal middle, 65 dp down.
			params.setMargins((int)(AppUtil.getScreenWidth(activity.activity)*0.5), AppUtil.dipToPx(activity.activity, 65), 0, 0);
			activity.testIconLayout.setLayoutParams(params);

			activity.introImageView.setImageResource(R.drawable.ic_intro_right);
			com.nineoldandroids.animation.AnimatorSet as = new com.nineoldandroids.animation.AnimatorSet();
			// Slides the three views back from half the screen width to their home position at 0.
			as.playTogether(com.nineoldandroids.animation.ObjectAnimator.ofFloat(activity.cameraLayout, "translationX", new float[]{AppUtil.getScreenWidth(activity.activity)*0.5f, 0}),
				com.nineoldandroids.animation.ObjectAnimator.ofFloat(activity.frameLayout, "translationX", new float[]{AppUtil.getScreenWidth(activity.activity)*0.5f, 0}),
				com.nineoldandroids.animation.ObjectAnimator.ofFloat(activity.posLabel, "translationX", new float[]{AppUtil.getScreenWidth(activity.activity)*0.5f, 0}));
			as.setDuration(300).start();
		}
	}
}
