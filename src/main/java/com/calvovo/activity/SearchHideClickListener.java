/*
 * Hides the search panel and, when the keyword box is empty, reloads users.
 */
package com.calvovo.activity;

import android.view.View;

class SearchHideClickListener implements View.OnClickListener {
    final SearchUserActivity activity;

    SearchHideClickListener(final SearchUserActivity searchUserActivity) {
        super();
        this.activity = searchUserActivity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.searchSubView.setVisibility(View.GONE);
        // The box text is not copied into keyword, so the reload uses the keyword already stored.
        if (this.activity.keywordEdit.getText().toString().equals("")) {
            this.activity.reloadUsers();
        }
    }
}
