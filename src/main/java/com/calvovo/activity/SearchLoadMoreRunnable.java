/*
 * Puts the user search into loadmore mode through the shared loadMode field and starts
 * loadRunnable. Each run of this object starts one more thread, with no check for a request
 * already running.
 */
package com.calvovo.activity;

class SearchLoadMoreRunnable implements Runnable {
    final SearchUserActivity activity;

    SearchLoadMoreRunnable(final SearchUserActivity searchUserActivity) {
        super();
        this.activity = searchUserActivity;
    }

    @Override
    public void run() {
        this.activity.loadMode = "loadmore";
        // loadMode is set first, and the request itself runs on a new thread.
        new Thread(this.activity.loadRunnable).start();
    }
}
