/*
 * Runs when the guide's hint fade-in ends. It restores compImage to full opacity and decides
 * whether the begin button is shown.
 */
package com.calvovo.activity;

import android.view.View;

class GuideAnimationEndListener extends com.nineoldandroids.animation.AnimatorListenerAdapter {
    final GuideAnimatorListener parent;

    GuideAnimationEndListener(GuideAnimatorListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        parent.activity.compImage.setAlpha(1f);
        // currentIndex equal to dots.length - 1 is the last page, so with 4 dots that is index 3.
        // In review mode the button stays hidden on every page.
        if(parent.activity.currentIndex == parent.activity.dots.length - 1
                && !parent.activity.reviewMode)
            parent.activity.beginButton.setVisibility(View.VISIBLE);
        else
            parent.activity.beginButton.setVisibility(View.GONE);
    }
}
