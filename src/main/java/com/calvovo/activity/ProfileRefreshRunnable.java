/*
 * Refreshes the profile by reloading the counts first and then the profile itself.
 */
package com.calvovo.activity;

class ProfileRefreshRunnable implements Runnable {
    final ProfileFragment fragment;

    ProfileRefreshRunnable(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadCounts();
        fragment.refreshProfile();
    }
}
