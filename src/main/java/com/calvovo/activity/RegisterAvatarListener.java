/*
 * Register screen click handler that only calls showAvatarChooser; any choice made there is
 * handled by the activity.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that shows the avatar chooser.
 */
class RegisterAvatarListener implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterAvatarListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAvatarChooser();
    }
}
