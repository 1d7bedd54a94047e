package com.calvovo.activity;

class GuideAnimatorListener extends com.b.a.b {
    final GuideActivity activity;

    GuideAnimatorListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.b.a.a animation) {
        // Border and icon go transparent before the hint's alpha animation from 0 to 1 is built.
        activity.borderImage.setAlpha(0f);
        activity.iconImage.setAlpha(0f);
        com.b.a.c animatorSet = new com.b.a.c();
        animatorSet.a(new com.b.a.a[]{com.b.a.j.a(activity.hintImage, "alpha", new float[]{0f, 1f})});
        animatorSet.b(1000L).a();
        animatorSet.a(new GuideAnimationEndListener(this));
    }
}
