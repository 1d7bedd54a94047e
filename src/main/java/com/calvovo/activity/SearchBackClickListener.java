/*
 * Back-button handler for the user search screen; it keeps only the activity reference.
 */
package com.calvovo.activity;

import android.view.View;

class SearchBackClickListener implements View.OnClickListener {
    final SearchUserActivity activity;

    SearchBackClickListener(final SearchUserActivity searchUserActivity) {
        super();
        this.activity = searchUserActivity;
    }

    @Override
    public void onClick(final View view) {
        // Click handler whose only action is calling closePage on the activity.
        this.activity.closePage();
    }
}
