/*
 * Click handler for the guide's finish button. It stores viewGuide as "true" in preferences and
 * then opens the main screen.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.util.AppUtil;

class GuideDoneClickListener implements View.OnClickListener {
    final GuideActivity activity;

    GuideDoneClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtil.putPreference(activity.context, "viewGuide", "true");
        activity.openMain();
    }
}
