/*
 * Click listener bound to a HomeFragment; the clicked view is not looked at and the fragment does
 * the work.
 */
package com.calvovo.activity;

import android.view.View;

class HomeTopClickListener implements View.OnClickListener
{
    final HomeFragment fragment;

    HomeTopClickListener( HomeFragment fragment ) {
        this.fragment = fragment;
    }
    @Override
    public void onClick( View v ) {
        // Any click calls hideTop on the fragment.
        fragment.hideTop();
    }
}
