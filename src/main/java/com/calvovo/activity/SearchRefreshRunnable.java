/*
 * Reloads users in refresh mode.
 */
package com.calvovo.activity;

class SearchRefreshRunnable implements Runnable {
    final SearchUserActivity activity;

    SearchRefreshRunnable(final SearchUserActivity searchUserActivity) {
        super();
        this.activity = searchUserActivity;
    }

    @Override
    public void run() {
        // Set before reloading so SearchUserHandler calls onRefreshComplete and treats a parse
        // error as a failed refresh.
        this.activity.loadMode = "refresh";
        this.activity.reloadUsers();
    }
}
