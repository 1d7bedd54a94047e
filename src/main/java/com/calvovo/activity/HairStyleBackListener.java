/*
 * Holds HairStyleActivity so each click can be passed to it; the clicked view is not looked at.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Any click closes the hair style screen through closeWithAnim.
 */
class HairStyleBackListener implements View.OnClickListener
{
    final HairStyleActivity activity;

    HairStyleBackListener( HairStyleActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick( View v ) {
        activity.closeWithAnim();
    }
}
