/*
 * Hides the search panel, stores the typed text as keyword, then reloads users.
 */
package com.calvovo.activity;

import android.view.View;

class SearchSubmitClickListener implements
        View.OnClickListener {
    final SearchUserActivity activity;

    SearchSubmitClickListener(final SearchUserActivity searchUserActivity) {
        super();
        this.activity = searchUserActivity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.searchSubView.setVisibility(View.GONE);
        // Set before reloadUsers; SearchUserThread sends this field as keyword, and an empty box
        // sends an empty one.
        this.activity.keyword = this.activity.keywordEdit.getText().toString();
        this.activity.reloadUsers();
    }
}
