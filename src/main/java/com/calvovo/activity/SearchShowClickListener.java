/*
 * Only shows the search panel; hiding it is left to the hide and submit listeners, and no search
 * starts here.
 */
package com.calvovo.activity;

import android.view.View;

class SearchShowClickListener implements
        View.OnClickListener {
    final SearchUserActivity activity;

    SearchShowClickListener(final SearchUserActivity searchUserActivity) {
        super();
        this.activity = searchUserActivity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.searchSubView.setVisibility(View.VISIBLE);
    }
}
