/*
 * When the preceding animation ends, this listener hides the border and icon images. It then fades
 * the hint image from transparent to opaque over one second, and GuideAnimationEndListener runs
 * when that fade ends.
 */
package com.calvovo.activity;

class GuideAnimatorListener extends com.nineoldandroids.animation.AnimatorListenerAdapter {
    final GuideActivity activity;

    GuideAnimatorListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        activity.borderImage.setAlpha(0f);
        activity.iconImage.setAlpha(0f);
        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        animatorSet.playTogether(new com.nineoldandroids.animation.Animator[]{com.nineoldandroids.animation.ObjectAnimator.ofFloat(activity.hintImage, "alpha", new float[]{0f, 1f})});
        animatorSet.setDuration(1000L).start();
        // The listener is added just after start. The one-second fade ends on a later frame, so
        // its end callback still arrives.
        animatorSet.addListener(new GuideAnimationEndListener(this));
    }
}
